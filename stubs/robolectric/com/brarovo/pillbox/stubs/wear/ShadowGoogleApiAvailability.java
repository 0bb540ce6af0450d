// Stand-in for the Google Play services availability check: there is no Play services host under
// Robolectric (the real check answers 9, SERVICE_INVALID), so the shadow answers SUCCESS, as a device
// with Play services would, wherever the in-process Data Layer stand-in (ShadowWearable) is installed.
package com.brarovo.pillbox.stubs.wear;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
  @Implementation
  protected int isGooglePlayServicesAvailable(Context context) {
    return ConnectionResult.SUCCESS;
  }

  @Implementation
  protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
    return ConnectionResult.SUCCESS;
  }
}
