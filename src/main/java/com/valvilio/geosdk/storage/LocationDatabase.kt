/*
 * Room database at schema version 3 over the location, geofence and movement entities, using
 * MovementTypeConverter and exposing the location and geofence DAOs.
 */
package com.valvilio.geosdk.storage

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [LocationModel::class, GeofenceModel::class, MovementModel::class], version = 3)
@TypeConverters(*[MovementTypeConverter::class])
internal abstract class LocationDatabase : RoomDatabase() {
    abstract fun locationDao(): LocationDao

    abstract fun geofenceDao(): GeofenceDao

    /**
     * Upgrades version 2 to 3 by creating the movement table if it is absent and adding nullable
     * REAL latitude and longitude columns to the geofence table, so existing geofence rows hold
     * null in both.
     */
    internal class Version2Migration : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `MovementModelEntity` (`type` TEXT, `timestamp` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            database.execSQL("ALTER TABLE ${GeofenceModel.GEOFENCE_TABLE_NAME} ADD COLUMN ${GeofenceModel.COLUMN_LATITUDE} REAL")
            database.execSQL("ALTER TABLE ${GeofenceModel.GEOFENCE_TABLE_NAME} ADD COLUMN ${GeofenceModel.COLUMN_LONGITUDE} REAL")
        }
    }
}
