/*
 * Makes Hilt supply FirebaseAnalyticsService wherever AnalyticsService is injected, and the
 * singleton scope means the whole app shares one instance.
 */
package com.brarovo.pillbox.di

import com.brarovo.pillbox.analytics.AnalyticsService
import com.brarovo.pillbox.analytics.FirebaseAnalyticsService

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class AnalyticsModule {
    @Binds
    @Singleton
    abstract fun bindAnalyticsService(impl: FirebaseAnalyticsService): AnalyticsService
}
