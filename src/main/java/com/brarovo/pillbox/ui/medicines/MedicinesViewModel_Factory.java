/*
 * Builds MedicinesViewModel instances for Dagger from providers of the repository, preferences,
 * reminder scheduler and analytics. The constructor or create() stores the providers. Each get()
 * reads one value from each provider and passes them to newInstance(). newInstance() always
 * constructs a new MedicinesViewModel, so repeated get() calls never share a ViewModel. Calling
 * newInstance() directly skips the providers entirely.
 */
package com.brarovo.pillbox.ui.medicines;

import com.brarovo.pillbox.analytics.AnalyticsService;
import com.brarovo.pillbox.data.prefs.AppPreferencesStore;
import com.brarovo.pillbox.data.repo.PillboxRepository;
import com.brarovo.pillbox.reminders.ReminderScheduler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MedicinesViewModel_Factory implements Factory<MedicinesViewModel> {
  private final Provider<PillboxRepository> repositoryProvider;

  private final Provider<AppPreferencesStore> prefsProvider;

  private final Provider<ReminderScheduler> reminderSchedulerProvider;

  private final Provider<AnalyticsService> analyticsProvider;

  public MedicinesViewModel_Factory(Provider<PillboxRepository> repositoryProvider,
      Provider<AppPreferencesStore> prefsProvider,
      Provider<ReminderScheduler> reminderSchedulerProvider,
      Provider<AnalyticsService> analyticsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.prefsProvider = prefsProvider;
    this.reminderSchedulerProvider = reminderSchedulerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public MedicinesViewModel get() {
    // Values are resolved from the providers at this call, not when the factory was built. The
    // argument order must match the MedicinesViewModel constructor exactly.
    return newInstance(repositoryProvider.get(), prefsProvider.get(), reminderSchedulerProvider.get(), analyticsProvider.get());
  }

  public static MedicinesViewModel_Factory create(
      Provider<PillboxRepository> repositoryProvider,
      Provider<AppPreferencesStore> prefsProvider,
      Provider<ReminderScheduler> reminderSchedulerProvider,
      Provider<AnalyticsService> analyticsProvider) {
    return new MedicinesViewModel_Factory(repositoryProvider, prefsProvider, reminderSchedulerProvider, analyticsProvider);
  }

  public static MedicinesViewModel newInstance(PillboxRepository repository,
      AppPreferencesStore prefs, ReminderScheduler reminderScheduler, AnalyticsService analytics) {
    return new MedicinesViewModel(repository, prefs, reminderScheduler, analytics);
  }
}
