/*
 * Constructs HealthConnectImportService for Dagger from four providers: an Android Context, the
 * PillboxRepository, the AppPreferencesStore and the ReminderScheduler. get() resolves all four on
 * each call and forwards them to newInstance, which runs the service constructor. create() builds
 * the factory from providers, while newInstance serves callers that already hold the dependencies.
 */
package com.brarovo.pillbox.health;

import android.content.Context;

import com.brarovo.pillbox.data.prefs.AppPreferencesStore;
import com.brarovo.pillbox.data.repo.PillboxRepository;
import com.brarovo.pillbox.reminders.ReminderScheduler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HealthConnectImportService_Factory implements Factory<HealthConnectImportService> {
  private final Provider<Context> contextProvider;

  /**
   * Repository and scheduler come through their own providers, so the scope of those bindings
   * decides whether the service shares them with other consumers.
   */
  private final Provider<PillboxRepository> repositoryProvider;

  private final Provider<AppPreferencesStore> prefsProvider;

  private final Provider<ReminderScheduler> reminderSchedulerProvider;

  public HealthConnectImportService_Factory(Provider<Context> contextProvider,
      Provider<PillboxRepository> repositoryProvider, Provider<AppPreferencesStore> prefsProvider,
      Provider<ReminderScheduler> reminderSchedulerProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.prefsProvider = prefsProvider;
    this.reminderSchedulerProvider = reminderSchedulerProvider;
  }

  @Override
  public HealthConnectImportService get() {
    // Every get() yields a new service; nothing is cached in this class.
    return newInstance(contextProvider.get(), repositoryProvider.get(), prefsProvider.get(), reminderSchedulerProvider.get());
  }

  public static HealthConnectImportService_Factory create(Provider<Context> contextProvider,
      Provider<PillboxRepository> repositoryProvider, Provider<AppPreferencesStore> prefsProvider,
      Provider<ReminderScheduler> reminderSchedulerProvider) {
    return new HealthConnectImportService_Factory(contextProvider, repositoryProvider, prefsProvider, reminderSchedulerProvider);
  }

  public static HealthConnectImportService newInstance(Context context,
      PillboxRepository repository, AppPreferencesStore prefs, ReminderScheduler reminderScheduler) {
    return new HealthConnectImportService(context, repository, prefs, reminderScheduler);
  }
}
