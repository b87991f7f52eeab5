/*
 * Keeps one shared Room location database, built lazily with the version 2 migration, using
 * double-checked locking.
 */
package com.valvilio.geosdk.storage

import android.content.Context
import androidx.room.Room

internal object LocationStorage {

    @Volatile
    private var instance: LocationDatabase? = null

    private fun buildDatabase(context: Context): LocationDatabase =
        Room.databaseBuilder(context, LocationDatabase::class.java, "database-location")
            .addMigrations(LocationDatabase.Version2Migration())
            .build()

    internal fun getLocationDatabase(context: Context): LocationDatabase =
        instance ?: synchronized(this) {
            // The second check inside the lock prevents racing threads from building two
            // databases.
            instance ?: buildDatabase(context).also { instance = it }
        }
}
