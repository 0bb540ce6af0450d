package com.brarovo.pillbox.ui.navigation;

import dagger.internal.Factory;

/**
 * Provides LaunchViewModel's key-set entry as a Dagger factory that delegates to
 * KeyModule.provide().
 */
public final class LaunchViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LaunchViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LaunchViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * This holder is initialized once, on the first create() call, so all callers receive the same
   * instance.
   */
  private static final class InstanceHolder {
    private static final LaunchViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LaunchViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
