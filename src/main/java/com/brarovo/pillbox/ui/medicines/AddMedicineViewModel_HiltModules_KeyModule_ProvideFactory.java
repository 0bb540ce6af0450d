/*
 * Supplies AddMedicineViewModel's key-set entry as a Dagger factory. It delegates to
 * KeyModule.provide() and boxes the true result in get().
 */
package com.brarovo.pillbox.ui.medicines;

import dagger.internal.Factory;

public final class AddMedicineViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AddMedicineViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AddMedicineViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized once, on the first create() call, so every create() returns
   * this same factory.
   */
  private static final class InstanceHolder {
    private static final AddMedicineViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AddMedicineViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
