/*
 * Builds DeprecationGate objects for Dagger from two providers, one for an Android Context and one
 * for AppPreferencesStore. get() asks both providers for a value on every call and passes them to
 * newInstance. Any caching or scoping therefore comes from the providers, not from this factory.
 */
package com.brarovo.pillbox.remote;

import android.content.Context;

import com.brarovo.pillbox.data.prefs.AppPreferencesStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeprecationGate_Factory implements Factory<DeprecationGate> {
  private final Provider<Context> contextProvider;

  private final Provider<AppPreferencesStore> prefsProvider;

  public DeprecationGate_Factory(Provider<Context> contextProvider,
      Provider<AppPreferencesStore> prefsProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public DeprecationGate get() {
    return newInstance(contextProvider.get(), prefsProvider.get());
  }

  public static DeprecationGate_Factory create(Provider<Context> contextProvider,
      Provider<AppPreferencesStore> prefsProvider) {
    return new DeprecationGate_Factory(contextProvider, prefsProvider);
  }

  /**
   * Arguments go to the DeprecationGate constructor in this order: context first, then prefs.
   */
  public static DeprecationGate newInstance(Context context, AppPreferencesStore prefs) {
    return new DeprecationGate(context, prefs);
  }
}
