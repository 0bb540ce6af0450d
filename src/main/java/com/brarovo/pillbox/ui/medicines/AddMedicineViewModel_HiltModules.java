/*
 * Registers AddMedicineViewModel with Hilt's ViewModel maps through two Dagger modules that share
 * one lazy class key. KeyModule adds the class to the key set. BindsModule maps the same key to
 * the injected instance, typed as ViewModel.
 */
package com.brarovo.pillbox.ui.medicines;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AddMedicineViewModel_HiltModules {
  private AddMedicineViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AddMedicineViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AddMedicineViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AddMedicineViewModel vm);
  }
}
