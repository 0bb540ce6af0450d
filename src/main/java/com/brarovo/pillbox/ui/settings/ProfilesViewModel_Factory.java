/*
 * Builds ProfilesViewModel objects for Dagger from five Providers, one for each constructor
 * dependency. The constructor and create only store the providers. Each get call resolves all five
 * and passes them to newInstance. newInstance calls the ProfilesViewModel constructor with
 * already-resolved values, so both paths end in the same constructor call with the same argument
 * order.
 */
package com.brarovo.pillbox.ui.settings;

import com.brarovo.pillbox.analytics.AnalyticsService;
import com.brarovo.pillbox.data.prefs.AppPreferencesStore;
import com.brarovo.pillbox.data.repo.PillboxRepository;
import com.brarovo.pillbox.reminders.ReminderScheduler;
import com.brarovo.pillbox.wear.WearSnapshotPublisher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfilesViewModel_Factory implements Factory<ProfilesViewModel> {
  /**
   * Providers are kept unresolved here, so no repository or other dependency is fetched until get
   * runs.
   */
  private final Provider<PillboxRepository> repositoryProvider;

  private final Provider<AppPreferencesStore> prefsProvider;

  private final Provider<ReminderScheduler> reminderSchedulerProvider;

  private final Provider<AnalyticsService> analyticsProvider;

  private final Provider<WearSnapshotPublisher> wearPublisherProvider;

  public ProfilesViewModel_Factory(Provider<PillboxRepository> repositoryProvider,
      Provider<AppPreferencesStore> prefsProvider,
      Provider<ReminderScheduler> reminderSchedulerProvider,
      Provider<AnalyticsService> analyticsProvider,
      Provider<WearSnapshotPublisher> wearPublisherProvider) {
    this.repositoryProvider = repositoryProvider;
    this.prefsProvider = prefsProvider;
    this.reminderSchedulerProvider = reminderSchedulerProvider;
    this.analyticsProvider = analyticsProvider;
    this.wearPublisherProvider = wearPublisherProvider;
  }

  @Override
  public ProfilesViewModel get() {
    // Every call asks each provider again and builds a new ProfilesViewModel. Whether the five
    // dependencies are shared between view models depends on how each provider is scoped. If any
    // provider throws, no view model is created.
    return newInstance(repositoryProvider.get(), prefsProvider.get(), reminderSchedulerProvider.get(), analyticsProvider.get(), wearPublisherProvider.get());
  }

  /**
   * Static entry point that Dagger wiring can call instead of the constructor.
   */
  public static ProfilesViewModel_Factory create(
      Provider<PillboxRepository> repositoryProvider,
      Provider<AppPreferencesStore> prefsProvider,
      Provider<ReminderScheduler> reminderSchedulerProvider,
      Provider<AnalyticsService> analyticsProvider,
      Provider<WearSnapshotPublisher> wearPublisherProvider) {
    return new ProfilesViewModel_Factory(repositoryProvider, prefsProvider, reminderSchedulerProvider, analyticsProvider, wearPublisherProvider);
  }

  /**
   * The parameter order must match the ProfilesViewModel constructor: repository, prefs,
   * scheduler, analytics, then wear publisher.
   */
  public static ProfilesViewModel newInstance(PillboxRepository repository,
      AppPreferencesStore prefs, ReminderScheduler reminderScheduler, AnalyticsService analytics,
      WearSnapshotPublisher wearPublisher) {
    return new ProfilesViewModel(repository, prefs, reminderScheduler, analytics, wearPublisher);
  }
}
