/*
 * Provides WearSnapshotPublisher objects by combining a DataChangeSignal, a WearSnapshotBuilder
 * and a WearDataLayerBridge. Each get() asks its three providers for values. When those providers
 * are backed by the factories above, building a publisher also builds a snapshot builder from
 * Context, repository and preferences, and a bridge from Context. WearCommandHandler_Factory in
 * turn takes a provider of this publisher.
 */
package com.brarovo.pillbox.wear;

import com.brarovo.pillbox.data.DataChangeSignal;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WearSnapshotPublisher_Factory implements Factory<WearSnapshotPublisher> {
  private final Provider<DataChangeSignal> dataChangeProvider;

  private final Provider<WearSnapshotBuilder> builderProvider;

  private final Provider<WearDataLayerBridge> bridgeProvider;

  public WearSnapshotPublisher_Factory(Provider<DataChangeSignal> dataChangeProvider,
      Provider<WearSnapshotBuilder> builderProvider,
      Provider<WearDataLayerBridge> bridgeProvider) {
    this.dataChangeProvider = dataChangeProvider;
    this.builderProvider = builderProvider;
    this.bridgeProvider = bridgeProvider;
  }

  @Override
  public WearSnapshotPublisher get() {
    return newInstance(dataChangeProvider.get(), builderProvider.get(), bridgeProvider.get());
  }

  public static WearSnapshotPublisher_Factory create(Provider<DataChangeSignal> dataChangeProvider,
      Provider<WearSnapshotBuilder> builderProvider,
      Provider<WearDataLayerBridge> bridgeProvider) {
    return new WearSnapshotPublisher_Factory(dataChangeProvider, builderProvider, bridgeProvider);
  }

  public static WearSnapshotPublisher newInstance(DataChangeSignal dataChange,
      WearSnapshotBuilder builder, WearDataLayerBridge bridge) {
    // The parameter order is data-change signal, builder, bridge, matching the publisher
    // constructor.
    return new WearSnapshotPublisher(dataChange, builder, bridge);
  }
}
