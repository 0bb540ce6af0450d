/*
 * Declares the entry point that injects a DoseActionReceiver's dependency fields.
 */
package com.brarovo.pillbox.reminders;

public interface DoseActionReceiver_GeneratedInjector {
  void injectDoseActionReceiver(DoseActionReceiver doseActionReceiver);
}
