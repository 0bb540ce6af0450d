/*
 * Receives watch messages, decodes the ones on the command path, and hands each recognised command
 * to the injected handler.
 */
package com.brarovo.pillbox.wear

import com.google.android.gms.wearable.MessageEvent
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

@AndroidEntryPoint
class WearMessageListenerService : Hilt_WearMessageListenerService() {
    @Inject
    lateinit var commandHandler: WearCommandHandler

    override fun onMessageReceived(event: MessageEvent) {
        if (event.path != WearPaths.COMMAND) return
        val command = WearDoseSnapshotCodec.decodeCommand(event.data) ?: return
        // runBlocking holds this callback thread until the handler's suspend work completes.
        runBlocking { commandHandler.handle(command) }
    }
}
