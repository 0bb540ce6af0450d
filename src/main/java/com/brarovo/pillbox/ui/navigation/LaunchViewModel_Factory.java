/*
 * Builds LaunchViewModel instances for Dagger from providers of preferences, the deprecation gate
 * and analytics. The providers are kept from the constructor or create(). Each get() reads one
 * value from each provider and forwards them to newInstance(). newInstance() always constructs a
 * fresh LaunchViewModel.
 */
package com.brarovo.pillbox.ui.navigation;

import com.brarovo.pillbox.analytics.AnalyticsService;
import com.brarovo.pillbox.data.prefs.AppPreferencesStore;
import com.brarovo.pillbox.remote.DeprecationGate;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LaunchViewModel_Factory implements Factory<LaunchViewModel> {
  private final Provider<AppPreferencesStore> prefsProvider;

  private final Provider<DeprecationGate> deprecationGateProvider;

  private final Provider<AnalyticsService> analyticsProvider;

  public LaunchViewModel_Factory(Provider<AppPreferencesStore> prefsProvider,
      Provider<DeprecationGate> deprecationGateProvider,
      Provider<AnalyticsService> analyticsProvider) {
    this.prefsProvider = prefsProvider;
    this.deprecationGateProvider = deprecationGateProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public LaunchViewModel get() {
    // Provider values are read per request, here. The arguments follow the constructor's order:
    // prefs, deprecation gate, analytics.
    return newInstance(prefsProvider.get(), deprecationGateProvider.get(), analyticsProvider.get());
  }

  public static LaunchViewModel_Factory create(Provider<AppPreferencesStore> prefsProvider,
      Provider<DeprecationGate> deprecationGateProvider,
      Provider<AnalyticsService> analyticsProvider) {
    return new LaunchViewModel_Factory(prefsProvider, deprecationGateProvider, analyticsProvider);
  }

  public static LaunchViewModel newInstance(AppPreferencesStore prefs,
      DeprecationGate deprecationGate, AnalyticsService analytics) {
    return new LaunchViewModel(prefs, deprecationGate, analytics);
  }
}
