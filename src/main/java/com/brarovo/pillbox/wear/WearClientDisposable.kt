package com.brarovo.pillbox.wear

import androidx.compose.runtime.DisposableEffectResult

class WearClientDisposable(
    private val client: WearPhoneClient,
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        client.stop()
    }
}
