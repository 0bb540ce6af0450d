/*
 * Sets the preferences store, reminder scheduler and repository on a DoseAlarmReceiver.
 * injectMembers asks each provider for a value and passes it to the static inject method for that
 * field, which assigns it without further checks.
 */
package com.brarovo.pillbox.reminders;

import com.brarovo.pillbox.data.prefs.AppPreferencesStore;
import com.brarovo.pillbox.data.repo.PillboxRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DoseAlarmReceiver_MembersInjector implements MembersInjector<DoseAlarmReceiver> {
  private final Provider<AppPreferencesStore> prefsProvider;

  private final Provider<ReminderScheduler> schedulerProvider;

  private final Provider<PillboxRepository> repositoryProvider;

  public DoseAlarmReceiver_MembersInjector(Provider<AppPreferencesStore> prefsProvider,
      Provider<ReminderScheduler> schedulerProvider,
      Provider<PillboxRepository> repositoryProvider) {
    this.prefsProvider = prefsProvider;
    this.schedulerProvider = schedulerProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<DoseAlarmReceiver> create(
      Provider<AppPreferencesStore> prefsProvider, Provider<ReminderScheduler> schedulerProvider,
      Provider<PillboxRepository> repositoryProvider) {
    return new DoseAlarmReceiver_MembersInjector(prefsProvider, schedulerProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(DoseAlarmReceiver instance) {
    // Order is prefs, then scheduler, then repository; a provider failure partway leaves the later
    // fields unset on the receiver.
    injectPrefs(instance, prefsProvider.get());
    injectScheduler(instance, schedulerProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectPrefs(DoseAlarmReceiver instance, AppPreferencesStore prefs) {
    instance.prefs = prefs;
  }

  public static void injectScheduler(DoseAlarmReceiver instance, ReminderScheduler scheduler) {
    instance.scheduler = scheduler;
  }

  public static void injectRepository(DoseAlarmReceiver instance, PillboxRepository repository) {
    // Each static inject method writes one package-visible field, so renaming a receiver field or
    // making it private breaks the matching assignment here.
    instance.repository = repository;
  }
}
