/*
 * Builds TodayViewModel objects for Dagger from six Providers: app context, repository,
 * preferences, reminder scheduler, analytics and wear publisher. The constructor and create only
 * store the providers. get resolves them in constructor order and hands them to newInstance, which
 * calls the TodayViewModel constructor. Both routes therefore produce the view model through the
 * same single constructor call.
 */
package com.brarovo.pillbox.ui.today;

import android.content.Context;

import com.brarovo.pillbox.analytics.AnalyticsService;
import com.brarovo.pillbox.data.prefs.AppPreferencesStore;
import com.brarovo.pillbox.data.repo.PillboxRepository;
import com.brarovo.pillbox.reminders.ReminderScheduler;
import com.brarovo.pillbox.wear.WearSnapshotPublisher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TodayViewModel_Factory implements Factory<TodayViewModel> {
  /**
   * Providers are held unresolved, so nothing is fetched until get runs.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<PillboxRepository> repositoryProvider;

  private final Provider<AppPreferencesStore> prefsProvider;

  private final Provider<ReminderScheduler> reminderSchedulerProvider;

  private final Provider<AnalyticsService> analyticsProvider;

  private final Provider<WearSnapshotPublisher> wearPublisherProvider;

  public TodayViewModel_Factory(Provider<Context> appContextProvider,
      Provider<PillboxRepository> repositoryProvider,
      Provider<AppPreferencesStore> prefsProvider,
      Provider<ReminderScheduler> reminderSchedulerProvider,
      Provider<AnalyticsService> analyticsProvider,
      Provider<WearSnapshotPublisher> wearPublisherProvider) {
    this.appContextProvider = appContextProvider;
    this.repositoryProvider = repositoryProvider;
    this.prefsProvider = prefsProvider;
    this.reminderSchedulerProvider = reminderSchedulerProvider;
    this.analyticsProvider = analyticsProvider;
    this.wearPublisherProvider = wearPublisherProvider;
  }

  @Override
  public TodayViewModel get() {
    // Each call asks all six providers again and returns a new TodayViewModel. Shared instances
    // come only from provider scoping. If any provider throws, construction is abandoned.
    return newInstance(appContextProvider.get(), repositoryProvider.get(), prefsProvider.get(), reminderSchedulerProvider.get(), analyticsProvider.get(), wearPublisherProvider.get());
  }

  /**
   * Static entry point that wraps the providers without resolving them.
   */
  public static TodayViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<PillboxRepository> repositoryProvider,
      Provider<AppPreferencesStore> prefsProvider,
      Provider<ReminderScheduler> reminderSchedulerProvider,
      Provider<AnalyticsService> analyticsProvider,
      Provider<WearSnapshotPublisher> wearPublisherProvider) {
    return new TodayViewModel_Factory(appContextProvider, repositoryProvider, prefsProvider, reminderSchedulerProvider, analyticsProvider, wearPublisherProvider);
  }

  /**
   * Context comes first, then repository, prefs, scheduler, analytics and wear publisher, matching
   * the TodayViewModel constructor.
   */
  public static TodayViewModel newInstance(Context appContext, PillboxRepository repository,
      AppPreferencesStore prefs, ReminderScheduler reminderScheduler, AnalyticsService analytics,
      WearSnapshotPublisher wearPublisher) {
    return new TodayViewModel(appContext, repository, prefs, reminderScheduler, analytics, wearPublisher);
  }
}
