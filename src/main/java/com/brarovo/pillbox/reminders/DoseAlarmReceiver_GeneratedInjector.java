/*
 * Declares the method through which a DoseAlarmReceiver gets its fields injected.
 */
package com.brarovo.pillbox.reminders;

public interface DoseAlarmReceiver_GeneratedInjector {
  void injectDoseAlarmReceiver(DoseAlarmReceiver doseAlarmReceiver);
}
