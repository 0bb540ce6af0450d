/*
 * Creates ReminderScheduler instances for Dagger from a Context, the PillboxRepository, the
 * AppPreferencesStore and the AnalyticsService. get() resolves the four providers in order and
 * hands the values to newInstance, which calls the scheduler constructor; create() builds the
 * factory from providers.
 */
package com.brarovo.pillbox.reminders;

import android.content.Context;

import com.brarovo.pillbox.analytics.AnalyticsService;
import com.brarovo.pillbox.data.prefs.AppPreferencesStore;
import com.brarovo.pillbox.data.repo.PillboxRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReminderScheduler_Factory implements Factory<ReminderScheduler> {
  private final Provider<Context> contextProvider;

  /**
   * The repository arrives through a provider, so it is resolved only when get() runs rather than
   * when the factory is created.
   */
  private final Provider<PillboxRepository> repositoryProvider;

  private final Provider<AppPreferencesStore> prefsProvider;

  private final Provider<AnalyticsService> analyticsProvider;

  public ReminderScheduler_Factory(Provider<Context> contextProvider,
      Provider<PillboxRepository> repositoryProvider, Provider<AppPreferencesStore> prefsProvider,
      Provider<AnalyticsService> analyticsProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.prefsProvider = prefsProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public ReminderScheduler get() {
    // A fresh scheduler is built on every call; nothing in this class caches it.
    return newInstance(contextProvider.get(), repositoryProvider.get(), prefsProvider.get(), analyticsProvider.get());
  }

  public static ReminderScheduler_Factory create(Provider<Context> contextProvider,
      Provider<PillboxRepository> repositoryProvider, Provider<AppPreferencesStore> prefsProvider,
      Provider<AnalyticsService> analyticsProvider) {
    return new ReminderScheduler_Factory(contextProvider, repositoryProvider, prefsProvider, analyticsProvider);
  }

  public static ReminderScheduler newInstance(Context context, PillboxRepository repository,
      AppPreferencesStore prefs, AnalyticsService analytics) {
    return new ReminderScheduler(context, repository, prefs, analytics);
  }
}
