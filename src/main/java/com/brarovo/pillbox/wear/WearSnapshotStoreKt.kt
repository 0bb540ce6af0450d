@file:JvmName("WearSnapshotStoreKt")

package com.brarovo.pillbox.wear

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.wearStore by preferencesDataStore(name = "wear_snapshot")
