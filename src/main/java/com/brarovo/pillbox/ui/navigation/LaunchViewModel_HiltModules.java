/*
 * Registers LaunchViewModel with Hilt's ViewModel maps using one lazy class key in two Dagger
 * modules. KeyModule records the class in the key set. BindsModule maps that key to the injected
 * LaunchViewModel as a ViewModel.
 */
package com.brarovo.pillbox.ui.navigation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LaunchViewModel_HiltModules {
  private LaunchViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LaunchViewModel.class)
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
    @LazyClassKey(LaunchViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(LaunchViewModel vm);
  }
}
