/*
 * Registers ProfilesViewModel with Hilt through two Dagger modules keyed by the same class.
 * BindsModule puts the view model into the ViewModel map, and KeyModule adds that class key to the
 * key set.
 */
package com.brarovo.pillbox.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProfilesViewModel_HiltModules {
  private ProfilesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Maps the ProfilesViewModel class key to a ViewModel, so a lookup by that key builds the view
     * model through its factory.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ProfilesViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ProfilesViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProfilesViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
