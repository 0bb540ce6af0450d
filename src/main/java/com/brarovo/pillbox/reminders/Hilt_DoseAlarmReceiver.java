package com.brarovo.pillbox.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of DoseAlarmReceiver. Without Hilt's Gradle bytecode rewrite, DoseAlarmReceiver extends it in
 * source. Its fields are injected from the singleton component when super.onReceive runs.
 */
public abstract class Hilt_DoseAlarmReceiver extends BroadcastReceiver {
  private volatile boolean injected = false;

  private final Object injectedLock = new Object();

  @Override
  @CallSuper
  public void onReceive(Context context, Intent intent) {
    inject(context);
  }

  protected void inject(Context context) {
    if (!injected) {
      synchronized (injectedLock) {
        if (!injected) {
          ((DoseAlarmReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context)).injectDoseAlarmReceiver(UnsafeCasts.<DoseAlarmReceiver>unsafeCast(this));
          injected = true;
        }
      }
    }
  }
}
