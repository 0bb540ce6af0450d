/*
 * Registers MainChromeViewModel in Hilt's view model multibindings through two Dagger modules, and
 * both use the MainChromeViewModel class as a LazyClassKey. BindsModule supplies the instance and
 * KeyModule adds the key to the key set.
 */
package com.brarovo.pillbox.ui.main;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MainChromeViewModel_HiltModules {
  private MainChromeViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Places the injected MainChromeViewModel in the ViewModel map under its class key, which lets
     * Hilt resolve it when a screen requests this view model type.
     */
    @Binds
    @IntoMap
    @LazyClassKey(MainChromeViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MainChromeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the class key to the HiltViewModelMap key set. Only the key's presence matters; the
     * true value carries no other meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(MainChromeViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
