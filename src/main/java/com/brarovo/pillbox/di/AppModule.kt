/*
 * Builds the Room database pillbox.db once for the whole app and hands out its three DAOs from
 * that single instance. A creation callback seeds the first care profile, so a fresh database
 * always holds profile id 1 named 'Personal', the name CareProfile treats as its default stored
 * name.
 */
package com.brarovo.pillbox.di

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

import com.brarovo.pillbox.data.db.CareProfileDao
import com.brarovo.pillbox.data.db.DoseRecordDao
import com.brarovo.pillbox.data.db.MedicineDao
import com.brarovo.pillbox.data.db.PillboxDatabase

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): PillboxDatabase =
        Room.databaseBuilder(context, PillboxDatabase::class.java, "pillbox.db")
            .addCallback(object : RoomDatabase.Callback() {
                // Seed the default profile when the database is first created.
                override fun onCreate(db: SupportSQLiteDatabase) {
                    // Room calls onCreate only when the database file is first created, so this
                    // insert runs once; the row starts neither shared-remote nor read-only, and
                    // its timestamp is fixed at creation.
                    db.execSQL(
                        """
                        INSERT INTO care_profiles (id, name, createdAtMillis, isSharedRemote, isReadOnly)
                        VALUES (1, 'Personal', ${System.currentTimeMillis()}, 0, 0)
                        """.trimIndent()
                    )
                }
            })
            .build()

    /**
     * Not scoped, so each injection fetches the DAO from the singleton database.
     */
    @Provides
    fun provideCareProfileDao(db: PillboxDatabase): CareProfileDao = db.careProfileDao()

    @Provides
    fun provideMedicineDao(db: PillboxDatabase): MedicineDao = db.medicineDao()

    @Provides
    fun provideDoseRecordDao(db: PillboxDatabase): DoseRecordDao = db.doseRecordDao()
}
