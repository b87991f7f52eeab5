/*
 * Room queries over the GeofenceModel table, each a suspend function. They cover a bulk insert
 * that replaces rows whose key conflicts, reading every row, reading one row by its id column, and
 * clearing the table.
 */
package com.valvilio.geosdk.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Room Database Data Access Object for [GeofenceModel] data.
 */
@Dao
internal interface GeofenceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(geofenceMode: List<GeofenceModel>)

    @Query("SELECT * FROM GeofenceModel")
    suspend fun getAllGeofences(): List<GeofenceModel>

    @Query("SELECT * FROM GeofenceModel where id = :requestId")
    suspend fun getAllGeofenceWithId(requestId: Int): GeofenceModel

    @Query("DELETE FROM GeofenceModel")
    suspend fun deleteAllGeofences()

}
