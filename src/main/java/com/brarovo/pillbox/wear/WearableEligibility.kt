/*
 * Returns true only when a Play services status code equals ConnectionResult.SUCCESS.
 */
package com.brarovo.pillbox.wear

import com.google.android.gms.common.ConnectionResult

object WearableEligibility {
    fun isAvailable(playServicesResult: Int): Boolean =
        playServicesResult == ConnectionResult.SUCCESS
}
