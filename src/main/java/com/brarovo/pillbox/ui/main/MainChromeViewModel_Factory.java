/*
 * Builds MainChromeViewModel from two providers, the preference store and the repository. create()
 * stores the providers, and get() resolves both on every call and passes them to newInstance.
 */
package com.brarovo.pillbox.ui.main;

import com.brarovo.pillbox.data.prefs.AppPreferencesStore;
import com.brarovo.pillbox.data.repo.PillboxRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainChromeViewModel_Factory implements Factory<MainChromeViewModel> {
  private final Provider<AppPreferencesStore> prefsProvider;

  private final Provider<PillboxRepository> repositoryProvider;

  public MainChromeViewModel_Factory(Provider<AppPreferencesStore> prefsProvider,
      Provider<PillboxRepository> repositoryProvider) {
    this.prefsProvider = prefsProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public MainChromeViewModel get() {
    // Providers are read in constructor order, prefs first and then the repository. Each call gets
    // fresh values unless the bindings are scoped.
    return newInstance(prefsProvider.get(), repositoryProvider.get());
  }

  public static MainChromeViewModel_Factory create(Provider<AppPreferencesStore> prefsProvider,
      Provider<PillboxRepository> repositoryProvider) {
    return new MainChromeViewModel_Factory(prefsProvider, repositoryProvider);
  }

  /**
   * This static method lets already-resolved dependencies build the view model directly. The
   * parameter order matches the MainChromeViewModel constructor.
   */
  public static MainChromeViewModel newInstance(AppPreferencesStore prefs,
      PillboxRepository repository) {
    return new MainChromeViewModel(prefs, repository);
  }
}
