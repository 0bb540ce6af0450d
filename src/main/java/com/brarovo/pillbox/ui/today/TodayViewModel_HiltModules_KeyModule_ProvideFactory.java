/*
 * Supplies the Boolean key-set value for TodayViewModel by delegating to KeyModule.provide. create
 * always returns one shared instance.
 */
package com.brarovo.pillbox.ui.today;

import dagger.internal.Factory;

public final class TodayViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TodayViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TodayViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder is initialized on the first create call, and class initialization builds INSTANCE
   * once, even when callers race.
   */
  private static final class InstanceHolder {
    private static final TodayViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TodayViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
