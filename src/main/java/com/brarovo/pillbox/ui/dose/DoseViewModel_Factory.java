/*
 * Builds DoseViewModel from four dependencies supplied through javax.inject Providers: the
 * repository, the preference store, the reminder scheduler and the analytics service. create()
 * wraps the providers in a factory object. get() resolves each provider once per call and forwards
 * the results to newInstance, which calls the constructor directly.
 */
package com.brarovo.pillbox.ui.dose;

import com.brarovo.pillbox.analytics.AnalyticsService;
import com.brarovo.pillbox.data.prefs.AppPreferencesStore;
import com.brarovo.pillbox.data.repo.PillboxRepository;
import com.brarovo.pillbox.reminders.ReminderScheduler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DoseViewModel_Factory implements Factory<DoseViewModel> {
  private final Provider<PillboxRepository> repositoryProvider;

  private final Provider<AppPreferencesStore> prefsProvider;

  private final Provider<ReminderScheduler> reminderSchedulerProvider;

  private final Provider<AnalyticsService> analyticsProvider;

  public DoseViewModel_Factory(Provider<PillboxRepository> repositoryProvider,
      Provider<AppPreferencesStore> prefsProvider,
      Provider<ReminderScheduler> reminderSchedulerProvider,
      Provider<AnalyticsService> analyticsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.prefsProvider = prefsProvider;
    this.reminderSchedulerProvider = reminderSchedulerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public DoseViewModel get() {
    // Every call asks each provider again, so an unscoped binding gives each new view model its
    // own dependency object. Providers are read in the constructor's parameter order, with the
    // scheduler before analytics.
    return newInstance(repositoryProvider.get(), prefsProvider.get(), reminderSchedulerProvider.get(), analyticsProvider.get());
  }

  public static DoseViewModel_Factory create(Provider<PillboxRepository> repositoryProvider,
      Provider<AppPreferencesStore> prefsProvider,
      Provider<ReminderScheduler> reminderSchedulerProvider,
      Provider<AnalyticsService> analyticsProvider) {
    return new DoseViewModel_Factory(repositoryProvider, prefsProvider, reminderSchedulerProvider, analyticsProvider);
  }

  /**
   * This method is static, so code that already holds resolved dependencies can build the view
   * model without a factory instance. The parameter order must match the DoseViewModel
   * constructor.
   */
  public static DoseViewModel newInstance(PillboxRepository repository, AppPreferencesStore prefs,
      ReminderScheduler reminderScheduler, AnalyticsService analytics) {
    return new DoseViewModel(repository, prefs, reminderScheduler, analytics);
  }
}
