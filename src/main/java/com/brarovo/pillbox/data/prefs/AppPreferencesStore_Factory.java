/*
 * Builds AppPreferencesStore instances for Dagger: get() pulls a Context from the stored provider
 * on each call and hands it to newInstance, which calls the store's constructor directly.
 */
package com.brarovo.pillbox.data.prefs;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppPreferencesStore_Factory implements Factory<AppPreferencesStore> {
  private final Provider<Context> contextProvider;

  public AppPreferencesStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppPreferencesStore get() {
    // Each call constructs a fresh store; nothing is cached in this class.
    return newInstance(contextProvider.get());
  }

  public static AppPreferencesStore_Factory create(Provider<Context> contextProvider) {
    return new AppPreferencesStore_Factory(contextProvider);
  }

  public static AppPreferencesStore newInstance(Context context) {
    return new AppPreferencesStore(context);
  }
}
