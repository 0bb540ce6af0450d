/*
 * Exposes MedicinesViewModel's key-set entry as a Dagger Factory<Boolean>. get() boxes the value
 * from KeyModule.provide().
 */
package com.brarovo.pillbox.ui.medicines;

import dagger.internal.Factory;

public final class MedicinesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MedicinesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MedicinesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder only on first access and only once, so create() always hands
   * back one shared factory.
   */
  private static final class InstanceHolder {
    private static final MedicinesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MedicinesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
