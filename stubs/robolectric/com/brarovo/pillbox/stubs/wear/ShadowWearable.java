// Stand-in for the Wearable Data Layer host (Google Play services), which cannot run here (the real
// clients fail with ApiException 17): Wearable.getDataClient / getMessageClient / getNodeClient return
// the in-process clients of InProcessDataLayer, which carry data items and messages inside this one
// process between the phone side and the watch app.
package com.brarovo.pillbox.stubs.wear;

import android.content.Context;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.NodeClient;
import com.google.android.gms.wearable.Wearable;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Wearable.class)
public class ShadowWearable {
  @Implementation
  protected static DataClient getDataClient(Context context) {
    return new InProcessDataLayer.Data(context);
  }

  @Implementation
  protected static MessageClient getMessageClient(Context context) {
    return new InProcessDataLayer.Messages(context);
  }

  @Implementation
  protected static NodeClient getNodeClient(Context context) {
    return new InProcessDataLayer.Nodes(context);
  }
}
