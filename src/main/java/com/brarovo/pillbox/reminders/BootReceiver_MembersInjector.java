/*
 * Fills BootReceiver's scheduler field: injectMembers pulls a ReminderScheduler from the provider
 * and passes it to the static injectScheduler, which assigns the field directly.
 */
package com.brarovo.pillbox.reminders;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BootReceiver_MembersInjector implements MembersInjector<BootReceiver> {
  private final Provider<ReminderScheduler> schedulerProvider;

  public BootReceiver_MembersInjector(Provider<ReminderScheduler> schedulerProvider) {
    this.schedulerProvider = schedulerProvider;
  }

  public static MembersInjector<BootReceiver> create(
      Provider<ReminderScheduler> schedulerProvider) {
    return new BootReceiver_MembersInjector(schedulerProvider);
  }

  @Override
  public void injectMembers(BootReceiver instance) {
    injectScheduler(instance, schedulerProvider.get());
  }

  public static void injectScheduler(BootReceiver instance, ReminderScheduler scheduler) {
    // Direct assignment requires the scheduler field to stay non-private and reachable from this
    // package.
    instance.scheduler = scheduler;
  }
}
