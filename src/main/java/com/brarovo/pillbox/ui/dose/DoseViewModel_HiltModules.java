/*
 * Registers DoseViewModel in Hilt's view model multibindings through two Dagger modules, and both
 * use the DoseViewModel class as a LazyClassKey. One module maps the key to the instance and the
 * other adds the key to the key set.
 */
package com.brarovo.pillbox.ui.dose;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DoseViewModel_HiltModules {
  private DoseViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the injected DoseViewModel into the ViewModel map under its class key, where Hilt's
     * view model lookup can find it by type.
     */
    @Binds
    @IntoMap
    @LazyClassKey(DoseViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(DoseViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the class key to the HiltViewModelMap key set. The returned true only marks that the
     * key is present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(DoseViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
