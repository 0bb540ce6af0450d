/*
 * Declares the hook that fills a BootReceiver's injected fields.
 */
package com.brarovo.pillbox.reminders;

public interface BootReceiver_GeneratedInjector {
  void injectBootReceiver(BootReceiver bootReceiver);
}
