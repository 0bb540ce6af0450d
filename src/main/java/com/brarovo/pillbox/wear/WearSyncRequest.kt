package com.brarovo.pillbox.wear

/** Requests a sync from the phone. */
internal class WearSyncRequest(private val client: WearPhoneClient) {
    /**
     * Passes straight to the client; failures from requestSync reach the caller.
     */
    suspend operator fun invoke() {
        client.requestSync()
    }
}
