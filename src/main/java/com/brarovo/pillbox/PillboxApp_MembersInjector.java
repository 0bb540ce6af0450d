/*
 * Fills four fields of an already-created PillboxApp: analytics, the data-change signal and the
 * two wear objects. injectMembers fetches each value from its provider and hands it to a static
 * setter in that order, so a provider that throws leaves the earlier fields set and the later ones
 * unset. The static setters write the fields directly and can be used alone.
 */
package com.brarovo.pillbox;

import com.brarovo.pillbox.analytics.AnalyticsService;
import com.brarovo.pillbox.data.DataChangeSignal;
import com.brarovo.pillbox.wear.WearDataLayerBridge;
import com.brarovo.pillbox.wear.WearSnapshotPublisher;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class PillboxApp_MembersInjector implements MembersInjector<PillboxApp> {
  private final Provider<AnalyticsService> analyticsProvider;

  private final Provider<DataChangeSignal> dataChangeProvider;

  private final Provider<WearSnapshotPublisher> wearPublisherProvider;

  private final Provider<WearDataLayerBridge> wearBridgeProvider;

  // Only stores the providers; values are requested later, once per injectMembers call.
  public PillboxApp_MembersInjector(Provider<AnalyticsService> analyticsProvider,
      Provider<DataChangeSignal> dataChangeProvider,
      Provider<WearSnapshotPublisher> wearPublisherProvider,
      Provider<WearDataLayerBridge> wearBridgeProvider) {
    this.analyticsProvider = analyticsProvider;
    this.dataChangeProvider = dataChangeProvider;
    this.wearPublisherProvider = wearPublisherProvider;
    this.wearBridgeProvider = wearBridgeProvider;
  }

  // Same as the constructor but typed as MembersInjector; no provider is called here.
  public static MembersInjector<PillboxApp> create(Provider<AnalyticsService> analyticsProvider,
      Provider<DataChangeSignal> dataChangeProvider,
      Provider<WearSnapshotPublisher> wearPublisherProvider,
      Provider<WearDataLayerBridge> wearBridgeProvider) {
    return new PillboxApp_MembersInjector(analyticsProvider, dataChangeProvider, wearPublisherProvider, wearBridgeProvider);
  }

  @Override
  public void injectMembers(PillboxApp instance) {
    injectAnalytics(instance, analyticsProvider.get());
    injectDataChange(instance, dataChangeProvider.get());
    injectWearPublisher(instance, wearPublisherProvider.get());
    injectWearBridge(instance, wearBridgeProvider.get());
  }

  public static void injectAnalytics(PillboxApp instance, AnalyticsService analytics) {
    instance.analytics = analytics;
  }

  // Stores whatever the provider returned, including null, without any check.
  public static void injectDataChange(PillboxApp instance, DataChangeSignal dataChange) {
    instance.dataChange = dataChange;
  }

  public static void injectWearPublisher(PillboxApp instance,
      WearSnapshotPublisher wearPublisher) {
    instance.wearPublisher = wearPublisher;
  }

  public static void injectWearBridge(PillboxApp instance, WearDataLayerBridge wearBridge) {
    instance.wearBridge = wearBridge;
  }
}
