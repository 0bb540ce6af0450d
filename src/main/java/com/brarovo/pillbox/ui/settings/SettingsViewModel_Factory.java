/*
 * Builds SettingsViewModel objects for Dagger from eight Providers covering the app context,
 * preferences, reminders, cloud backup, the Drive client, Health Connect import, analytics and
 * wear publishing. The constructor and create only store the providers. get resolves all of them
 * in constructor order and passes them to newInstance. newInstance invokes the SettingsViewModel
 * constructor directly. A caller that already holds the dependencies can use newInstance and skip
 * the providers entirely.
 */
package com.brarovo.pillbox.ui.settings;

import android.content.Context;

import com.brarovo.pillbox.analytics.AnalyticsService;
import com.brarovo.pillbox.cloud.CloudBackupService;
import com.brarovo.pillbox.cloud.DriveAppDataClient;
import com.brarovo.pillbox.data.prefs.AppPreferencesStore;
import com.brarovo.pillbox.health.HealthConnectImportService;
import com.brarovo.pillbox.reminders.ReminderScheduler;
import com.brarovo.pillbox.wear.WearSnapshotPublisher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * Which Context this yields is decided by the binding that supplies the provider, not by this
   * class.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<AppPreferencesStore> prefsProvider;

  private final Provider<ReminderScheduler> reminderSchedulerProvider;

  private final Provider<CloudBackupService> cloudBackupProvider;

  /**
   * The Drive client and the backup service come from separate providers, so they can be scoped or
   * replaced independently.
   */
  private final Provider<DriveAppDataClient> driveProvider;

  private final Provider<HealthConnectImportService> healthImportProvider;

  private final Provider<AnalyticsService> analyticsProvider;

  private final Provider<WearSnapshotPublisher> wearPublisherProvider;

  public SettingsViewModel_Factory(Provider<Context> appContextProvider,
      Provider<AppPreferencesStore> prefsProvider,
      Provider<ReminderScheduler> reminderSchedulerProvider,
      Provider<CloudBackupService> cloudBackupProvider,
      Provider<DriveAppDataClient> driveProvider,
      Provider<HealthConnectImportService> healthImportProvider,
      Provider<AnalyticsService> analyticsProvider,
      Provider<WearSnapshotPublisher> wearPublisherProvider) {
    this.appContextProvider = appContextProvider;
    this.prefsProvider = prefsProvider;
    this.reminderSchedulerProvider = reminderSchedulerProvider;
    this.cloudBackupProvider = cloudBackupProvider;
    this.driveProvider = driveProvider;
    this.healthImportProvider = healthImportProvider;
    this.analyticsProvider = analyticsProvider;
    this.wearPublisherProvider = wearPublisherProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Each call resolves all eight providers in the order the constructor expects and returns a
    // new SettingsViewModel. An exception from any provider stops construction before the view
    // model exists.
    return newInstance(appContextProvider.get(), prefsProvider.get(), reminderSchedulerProvider.get(), cloudBackupProvider.get(), driveProvider.get(), healthImportProvider.get(), analyticsProvider.get(), wearPublisherProvider.get());
  }

  /**
   * Static entry point that Dagger wiring can call. It only wraps the providers and resolves none
   * of them.
   */
  public static SettingsViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<AppPreferencesStore> prefsProvider,
      Provider<ReminderScheduler> reminderSchedulerProvider,
      Provider<CloudBackupService> cloudBackupProvider,
      Provider<DriveAppDataClient> driveProvider,
      Provider<HealthConnectImportService> healthImportProvider,
      Provider<AnalyticsService> analyticsProvider,
      Provider<WearSnapshotPublisher> wearPublisherProvider) {
    return new SettingsViewModel_Factory(appContextProvider, prefsProvider, reminderSchedulerProvider, cloudBackupProvider, driveProvider, healthImportProvider, analyticsProvider, wearPublisherProvider);
  }

  /**
   * The arguments pass straight through. Their order must stay aligned with the SettingsViewModel
   * constructor, so a reordered or added dependency needs matching changes in the fields, get and
   * create.
   */
  public static SettingsViewModel newInstance(Context appContext, AppPreferencesStore prefs,
      ReminderScheduler reminderScheduler, CloudBackupService cloudBackup,
      DriveAppDataClient drive, HealthConnectImportService healthImport,
      AnalyticsService analytics, WearSnapshotPublisher wearPublisher) {
    return new SettingsViewModel(appContext, prefs, reminderScheduler, cloudBackup, drive, healthImport, analytics, wearPublisher);
  }
}
