/*
 * Registers JournalViewModel in Hilt's view model multibindings through two Dagger modules, and
 * both use the JournalViewModel class as a LazyClassKey. BindsModule supplies the instance and
 * KeyModule adds the key to the key set.
 */
package com.brarovo.pillbox.ui.journal;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class JournalViewModel_HiltModules {
  private JournalViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Maps the injected JournalViewModel into the ViewModel map under its class key, so Hilt can
     * create it when this type is requested.
     */
    @Binds
    @IntoMap
    @LazyClassKey(JournalViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(JournalViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Records the class key in the HiltViewModelMap key set. The true value carries no meaning
     * beyond presence.
     */
    @Provides
    @IntoMap
    @LazyClassKey(JournalViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
