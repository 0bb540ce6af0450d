/*
 * Fills seven service fields of an already-built MainActivity from providers handed in at
 * construction. create or the constructor stores the providers. injectMembers then asks each
 * provider for a value and passes it to a matching static setter, in a fixed order from
 * preferences to the wear publisher. The static setters can also be called alone to set one field.
 * Each injectMembers call invokes get once per provider, so whether two activities share an
 * instance depends on how each binding is scoped, not on this class.
 */
package com.brarovo.pillbox;

import com.brarovo.pillbox.analytics.AnalyticsService;
import com.brarovo.pillbox.cloud.CloudBackupService;
import com.brarovo.pillbox.data.prefs.AppPreferencesStore;
import com.brarovo.pillbox.data.repo.PillboxRepository;
import com.brarovo.pillbox.reminders.ReminderScheduler;
import com.brarovo.pillbox.wear.WearDataLayerBridge;
import com.brarovo.pillbox.wear.WearSnapshotPublisher;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Silences warnings about raw types, unchecked and redundant casts, and Kotlin-internal access for
 * the whole class.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AppPreferencesStore> prefsProvider;

  private final Provider<PillboxRepository> repositoryProvider;

  private final Provider<ReminderScheduler> reminderSchedulerProvider;

  private final Provider<CloudBackupService> cloudBackupProvider;

  private final Provider<AnalyticsService> analyticsProvider;

  private final Provider<WearDataLayerBridge> wearBridgeProvider;

  private final Provider<WearSnapshotPublisher> wearPublisherProvider;

  // Only keeps the providers; no value is requested here, so building the injector does not touch
  // any binding.
  public MainActivity_MembersInjector(Provider<AppPreferencesStore> prefsProvider,
      Provider<PillboxRepository> repositoryProvider,
      Provider<ReminderScheduler> reminderSchedulerProvider,
      Provider<CloudBackupService> cloudBackupProvider,
      Provider<AnalyticsService> analyticsProvider,
      Provider<WearDataLayerBridge> wearBridgeProvider,
      Provider<WearSnapshotPublisher> wearPublisherProvider) {
    this.prefsProvider = prefsProvider;
    this.repositoryProvider = repositoryProvider;
    this.reminderSchedulerProvider = reminderSchedulerProvider;
    this.cloudBackupProvider = cloudBackupProvider;
    this.analyticsProvider = analyticsProvider;
    this.wearBridgeProvider = wearBridgeProvider;
    this.wearPublisherProvider = wearPublisherProvider;
  }

  // Static factory equal to the constructor, returned as the MembersInjector interface type.
  public static MembersInjector<MainActivity> create(Provider<AppPreferencesStore> prefsProvider,
      Provider<PillboxRepository> repositoryProvider,
      Provider<ReminderScheduler> reminderSchedulerProvider,
      Provider<CloudBackupService> cloudBackupProvider,
      Provider<AnalyticsService> analyticsProvider,
      Provider<WearDataLayerBridge> wearBridgeProvider,
      Provider<WearSnapshotPublisher> wearPublisherProvider) {
    return new MainActivity_MembersInjector(prefsProvider, repositoryProvider, reminderSchedulerProvider, cloudBackupProvider, analyticsProvider, wearBridgeProvider, wearPublisherProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each get happens right before its field is set, so a provider that throws leaves the earlier
    // fields set and the later ones untouched.
    injectPrefs(instance, prefsProvider.get());
    injectRepository(instance, repositoryProvider.get());
    injectReminderScheduler(instance, reminderSchedulerProvider.get());
    injectCloudBackup(instance, cloudBackupProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectWearBridge(instance, wearBridgeProvider.get());
    injectWearPublisher(instance, wearPublisherProvider.get());
  }

  // Writes the field directly, so the field must be visible from this package; a null argument is
  // stored as is.
  public static void injectPrefs(MainActivity instance, AppPreferencesStore prefs) {
    instance.prefs = prefs;
  }

  public static void injectRepository(MainActivity instance, PillboxRepository repository) {
    instance.repository = repository;
  }

  public static void injectReminderScheduler(MainActivity instance,
      ReminderScheduler reminderScheduler) {
    instance.reminderScheduler = reminderScheduler;
  }

  public static void injectCloudBackup(MainActivity instance, CloudBackupService cloudBackup) {
    instance.cloudBackup = cloudBackup;
  }

  public static void injectAnalytics(MainActivity instance, AnalyticsService analytics) {
    instance.analytics = analytics;
  }

  public static void injectWearBridge(MainActivity instance, WearDataLayerBridge wearBridge) {
    instance.wearBridge = wearBridge;
  }

  public static void injectWearPublisher(MainActivity instance,
      WearSnapshotPublisher wearPublisher) {
    instance.wearPublisher = wearPublisher;
  }
}
