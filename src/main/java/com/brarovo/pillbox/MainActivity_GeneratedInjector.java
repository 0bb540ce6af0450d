/*
 * Contract a component implements so it can fill MainActivity's injected fields.
 */
package com.brarovo.pillbox;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
