/*
 * Publishes a payload-free Unit event on a hot shared flow, so every current collector of changes
 * can react without being handed the data.
 */
package com.brarovo.pillbox.data

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Emits whenever local data is mutated.
 */
@Singleton
class DataChangeSignal @Inject constructor() {
    private val _changes = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val changes: SharedFlow<Unit> = _changes.asSharedFlow()

    fun notifyDataChanged() {
        // tryEmit never suspends; with a slow collector and the one-slot buffer full, the event is
        // dropped and the false result ignored.
        _changes.tryEmit(Unit)
    }
}
