/*
 * Room data access for the location table: inserts overwrite a row whose primary key already
 * exists, reads by uid or in full return the newest timestamp first, and deletes remove one uid,
 * uids below a bound, or every row.
 */
package com.valvilio.geosdk.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
internal interface LocationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(locationModel: LocationModel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(locationModel: List<LocationModel>)

    @Query("SELECT * FROM location WHERE uid=(:locId) ORDER BY timestamp DESC")
    suspend fun getLocationWithId(locId: Int): LocationModel

    @Query("SELECT * FROM location ORDER BY timestamp DESC")
    suspend fun getAllLocations(): List<LocationModel>

    @Query("SELECT * FROM location WHERE source='INSTANT'")
    suspend fun getAllInstantLocations(): List<LocationModel>

    /**
     * Returns a list with at most the single newest row, and an empty list when the table is
     * empty.
     */
    @Query("SELECT * FROM location ORDER BY timestamp DESC LIMIT 1")
    suspend fun getGeofenceLocation(): List<LocationModel>

    @Query("DELETE FROM location WHERE uid=(:locId)")
    suspend fun deleteLocation(locId: Int)

    /**
     * The bound is strict: maxId 10 deletes uids below 10 and keeps uid 10.
     */
    @Query("DELETE FROM location WHERE uid<(:maxId)")
    suspend fun deleteLocations(maxId: Int)

    @Query("DELETE FROM location")
    suspend fun deleteAllLocations()
}
