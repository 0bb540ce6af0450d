/*
 * Contract a component implements so it can fill PillboxApp's injected fields.
 */
package com.brarovo.pillbox;

public interface PillboxApp_GeneratedInjector {
  void injectPillboxApp(PillboxApp pillboxApp);
}
