/*
 * Holds one onboarding feature: an icon plus string resource ids for its title and body.
 */
package com.brarovo.pillbox.ui.onboarding

import com.brarovo.pillbox.ui.theme.PillboxIcon

internal data class OnboardingFeature(val icon: PillboxIcon, val titleResId: Int, val bodyResId: Int)
