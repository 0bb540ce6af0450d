/*
 * Pairs a page's title resource id with the list of features that page shows.
 */
package com.brarovo.pillbox.ui.onboarding

internal data class OnboardingPage(val titleResId: Int, val features: List<OnboardingFeature>)
