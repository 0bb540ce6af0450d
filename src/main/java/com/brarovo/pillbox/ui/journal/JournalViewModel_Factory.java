/*
 * Builds JournalViewModel from four providers: the repository, the preference store, the analytics
 * service and the reminder scheduler. create() wraps the providers in a factory object, and get()
 * resolves each one and hands the results to newInstance. Note the order here: analytics comes
 * before the scheduler, which is the reverse of the Dose factory.
 */
package com.brarovo.pillbox.ui.journal;

import com.brarovo.pillbox.analytics.AnalyticsService;
import com.brarovo.pillbox.data.prefs.AppPreferencesStore;
import com.brarovo.pillbox.data.repo.PillboxRepository;
import com.brarovo.pillbox.reminders.ReminderScheduler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class JournalViewModel_Factory implements Factory<JournalViewModel> {
  private final Provider<PillboxRepository> repositoryProvider;

  private final Provider<AppPreferencesStore> prefsProvider;

  private final Provider<AnalyticsService> analyticsProvider;

  private final Provider<ReminderScheduler> reminderSchedulerProvider;

  public JournalViewModel_Factory(Provider<PillboxRepository> repositoryProvider,
      Provider<AppPreferencesStore> prefsProvider, Provider<AnalyticsService> analyticsProvider,
      Provider<ReminderScheduler> reminderSchedulerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.prefsProvider = prefsProvider;
    this.analyticsProvider = analyticsProvider;
    this.reminderSchedulerProvider = reminderSchedulerProvider;
  }

  @Override
  public JournalViewModel get() {
    // Each call resolves every provider again, so unscoped dependencies are new for each view
    // model. The arguments follow the constructor order, with analytics third and the scheduler
    // fourth.
    return newInstance(repositoryProvider.get(), prefsProvider.get(), analyticsProvider.get(), reminderSchedulerProvider.get());
  }

  public static JournalViewModel_Factory create(Provider<PillboxRepository> repositoryProvider,
      Provider<AppPreferencesStore> prefsProvider, Provider<AnalyticsService> analyticsProvider,
      Provider<ReminderScheduler> reminderSchedulerProvider) {
    return new JournalViewModel_Factory(repositoryProvider, prefsProvider, analyticsProvider, reminderSchedulerProvider);
  }

  /**
   * This method is static, so resolved dependencies can build the view model without a factory.
   * Swapping the analytics and scheduler arguments would not compile, because their types differ.
   */
  public static JournalViewModel newInstance(PillboxRepository repository, AppPreferencesStore prefs,
      AnalyticsService analytics, ReminderScheduler reminderScheduler) {
    return new JournalViewModel(repository, prefs, analytics, reminderScheduler);
  }
}
