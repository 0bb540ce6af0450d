/*
 * Builds WearDataLayerBridge objects whose only dependency is a Context, fetched from the stored
 * provider on each get(). create() wraps a provider, and newInstance builds directly from a
 * Context.
 */
package com.brarovo.pillbox.wear;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WearDataLayerBridge_Factory implements Factory<WearDataLayerBridge> {
  private final Provider<Context> contextProvider;

  public WearDataLayerBridge_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WearDataLayerBridge get() {
    return newInstance(contextProvider.get());
  }

  public static WearDataLayerBridge_Factory create(Provider<Context> contextProvider) {
    return new WearDataLayerBridge_Factory(contextProvider);
  }

  public static WearDataLayerBridge newInstance(Context context) {
    return new WearDataLayerBridge(context);
  }
}
