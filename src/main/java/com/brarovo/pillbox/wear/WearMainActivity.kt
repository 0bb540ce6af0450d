package com.brarovo.pillbox.wear

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.wear.compose.material.MaterialTheme

class WearMainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses applicationContext so the store keeps no reference to this activity instance.
        val store = WearSnapshotStore(applicationContext)
        setContent {
            MaterialTheme {
                WearApp(store = store)
            }
        }
    }
}
