/*
 * Declares the injection method that fills a WearMessageListenerService's fields.
 */
package com.brarovo.pillbox.wear;

public interface WearMessageListenerService_GeneratedInjector {
  void injectWearMessageListenerService(WearMessageListenerService wearMessageListenerService);
}
