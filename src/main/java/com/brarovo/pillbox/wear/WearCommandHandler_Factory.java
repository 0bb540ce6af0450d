/*
 * Supplies WearCommandHandler objects to Dagger. The constructor stores six providers, and get()
 * pulls one value from each and passes them to newInstance, which calls the WearCommandHandler
 * constructor with the arguments in the same order. create() builds the factory from providers,
 * and newInstance can be called directly when all six dependencies are already available. The
 * factory holds only the providers, so every get() constructs a new handler.
 */
package com.brarovo.pillbox.wear;

import android.content.Context;

import com.brarovo.pillbox.analytics.AnalyticsService;
import com.brarovo.pillbox.data.prefs.AppPreferencesStore;
import com.brarovo.pillbox.data.repo.PillboxRepository;
import com.brarovo.pillbox.reminders.ReminderScheduler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WearCommandHandler_Factory implements Factory<WearCommandHandler> {
  private final Provider<Context> contextProvider;

  private final Provider<PillboxRepository> repositoryProvider;

  private final Provider<AppPreferencesStore> prefsProvider;

  private final Provider<ReminderScheduler> schedulerProvider;

  private final Provider<WearSnapshotPublisher> publisherProvider;

  private final Provider<AnalyticsService> analyticsProvider;

  public WearCommandHandler_Factory(Provider<Context> contextProvider,
      Provider<PillboxRepository> repositoryProvider, Provider<AppPreferencesStore> prefsProvider,
      Provider<ReminderScheduler> schedulerProvider,
      Provider<WearSnapshotPublisher> publisherProvider,
      Provider<AnalyticsService> analyticsProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.prefsProvider = prefsProvider;
    this.schedulerProvider = schedulerProvider;
    this.publisherProvider = publisherProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public WearCommandHandler get() {
    // The providers are queried in constructor order on every call; whether the repository,
    // scheduler or publisher are shared depends on how those providers are bound, not on this
    // factory.
    return newInstance(contextProvider.get(), repositoryProvider.get(), prefsProvider.get(), schedulerProvider.get(), publisherProvider.get(), analyticsProvider.get());
  }

  /**
   * Only wraps the providers; no dependency is resolved until get() runs.
   */
  public static WearCommandHandler_Factory create(Provider<Context> contextProvider,
      Provider<PillboxRepository> repositoryProvider, Provider<AppPreferencesStore> prefsProvider,
      Provider<ReminderScheduler> schedulerProvider,
      Provider<WearSnapshotPublisher> publisherProvider,
      Provider<AnalyticsService> analyticsProvider) {
    return new WearCommandHandler_Factory(contextProvider, repositoryProvider, prefsProvider, schedulerProvider, publisherProvider, analyticsProvider);
  }

  public static WearCommandHandler newInstance(Context context, PillboxRepository repository,
      AppPreferencesStore prefs, ReminderScheduler scheduler, WearSnapshotPublisher publisher,
      AnalyticsService analytics) {
    return new WearCommandHandler(context, repository, prefs, scheduler, publisher, analytics);
  }
}
