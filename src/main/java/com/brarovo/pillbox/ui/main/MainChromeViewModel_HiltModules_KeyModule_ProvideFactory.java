/*
 * Exposes the key-set flag from MainChromeViewModel_HiltModules.KeyModule as a Dagger Factory of
 * Boolean. create() returns a single shared instance held in a nested class that the JVM
 * initializes on first access. get() boxes what provide() returns.
 */
package com.brarovo.pillbox.ui.main;

import dagger.internal.Factory;

public final class MainChromeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MainChromeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MainChromeViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final MainChromeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MainChromeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
