/*
 * Supplies the Boolean key-set value for ProfilesViewModel by delegating to KeyModule.provide.
 * create always returns one shared instance.
 */
package com.brarovo.pillbox.ui.settings;

import dagger.internal.Factory;

public final class ProfilesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProfilesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProfilesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized only on the first create call, and class initialization builds
   * INSTANCE exactly once, even with concurrent callers.
   */
  private static final class InstanceHolder {
    private static final ProfilesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProfilesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
