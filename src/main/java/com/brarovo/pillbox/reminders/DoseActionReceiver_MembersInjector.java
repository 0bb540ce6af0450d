/*
 * Populates four fields on a DoseActionReceiver: the repository, preferences store, reminder
 * scheduler and analytics service. injectMembers resolves each provider in turn and hands the
 * value to a matching static inject method that writes the field directly. The static methods can
 * also be called on their own to set a single field without touching the others.
 */
package com.brarovo.pillbox.reminders;

import com.brarovo.pillbox.analytics.AnalyticsService;
import com.brarovo.pillbox.data.prefs.AppPreferencesStore;
import com.brarovo.pillbox.data.repo.PillboxRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DoseActionReceiver_MembersInjector implements MembersInjector<DoseActionReceiver> {
  private final Provider<PillboxRepository> repositoryProvider;

  private final Provider<AppPreferencesStore> prefsProvider;

  private final Provider<ReminderScheduler> schedulerProvider;

  private final Provider<AnalyticsService> analyticsProvider;

  public DoseActionReceiver_MembersInjector(Provider<PillboxRepository> repositoryProvider,
      Provider<AppPreferencesStore> prefsProvider, Provider<ReminderScheduler> schedulerProvider,
      Provider<AnalyticsService> analyticsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.prefsProvider = prefsProvider;
    this.schedulerProvider = schedulerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<DoseActionReceiver> create(
      Provider<PillboxRepository> repositoryProvider, Provider<AppPreferencesStore> prefsProvider,
      Provider<ReminderScheduler> schedulerProvider,
      Provider<AnalyticsService> analyticsProvider) {
    return new DoseActionReceiver_MembersInjector(repositoryProvider, prefsProvider, schedulerProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(DoseActionReceiver instance) {
    // Fields are assigned in a fixed order (repository, prefs, scheduler, analytics); if a
    // provider throws, the fields before it are already set and the rest stay unassigned.
    injectRepository(instance, repositoryProvider.get());
    injectPrefs(instance, prefsProvider.get());
    injectScheduler(instance, schedulerProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectRepository(DoseActionReceiver instance, PillboxRepository repository) {
    // Writes the field with no null check; the receiver's repository field must be visible to this
    // package.
    instance.repository = repository;
  }

  public static void injectPrefs(DoseActionReceiver instance, AppPreferencesStore prefs) {
    instance.prefs = prefs;
  }

  public static void injectScheduler(DoseActionReceiver instance, ReminderScheduler scheduler) {
    instance.scheduler = scheduler;
  }

  public static void injectAnalytics(DoseActionReceiver instance, AnalyticsService analytics) {
    // Same direct write as the other inject methods, so the analytics field must also be
    // package-accessible.
    instance.analytics = analytics;
  }
}
