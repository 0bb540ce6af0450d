/*
 * Exposes the preferences store, repository and deprecation gate from the Hilt singleton graph, so
 * the widget loader can fetch them through EntryPointAccessors without constructor injection.
 */
package com.brarovo.pillbox.widgets

import com.brarovo.pillbox.data.prefs.AppPreferencesStore
import com.brarovo.pillbox.data.repo.PillboxRepository
import com.brarovo.pillbox.remote.DeprecationGate
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface TodayProgressWidgetEntryPoint {
    fun prefs(): AppPreferencesStore

    fun repository(): PillboxRepository

    fun deprecationGate(): DeprecationGate
}
