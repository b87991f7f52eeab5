/*
 * Picks geofences by their distance from the current position. getClosestGeofences keys each model
 * by an integer metre distance, and geofenceSort keeps keys below 1000 in ascending order, up to a
 * count. Fences containing the position come first, then outside ones, 98 in all, plus one exit
 * geofence.
 */
package com.valvilio.geosdk.storage

import android.location.Location
import com.google.android.gms.location.Geofence
import kotlin.math.min

class GeofenceSortHelper {

    fun geofenceSort(
        map: Map<Int, GeofenceModel>,
        maxCount: Int,
    ): MutableList<GeofenceModel> {
        // With indexDistance at 1 the loop stops at the first key of 1000 or more; for example,
        // keys 50, 400, 1200 and 30 give 30, 50, 400.
        val sortedMapByDistance = map.toSortedMap()
        val tempMap = LinkedHashMap<Int, GeofenceModel>()

        var indexDistance = 1
        run sort@{
            sortedMapByDistance.entries.forEach { (index, geofence) ->
                if (index < indexDistance * 1000) {
                    tempMap[index] = geofence
                } else {
                    // Returns from the labelled run block, which ends the whole forEach rather
                    // than skipping one entry.
                    return@sort
                }
            }
        }
        return tempMap.values.take(maxCount).toMutableList()
    }

    fun getClosestGeofences(
        currentLatitude: Double,
        currentLongitude: Double,
        geofenceModels: List<GeofenceModel>,
    ): MutableList<GeofenceModel> {
        val distanceResults = FloatArray(3)
        val mapInside = mutableMapOf<Int, GeofenceModel>()
        val mapOutside = mutableMapOf<Int, GeofenceModel>()

        geofenceModels.forEach { model ->
            Location.distanceBetween(
                currentLatitude,
                currentLongitude,
                model.latitude,
                model.longitude,
                distanceResults
            )
            val distance = distanceResults[0]
            if (distance > model.radius) {
                // Outside a fence the key is the distance to its edge. Inside, it is the smaller
                // of the distance to the edge and to the centre: radius 500 at 100 m gives
                // min(400, 100) = 100. Equal keys overwrite, keeping only the last model.
                mapOutside[(distance - model.radius).toInt()] = model
            } else {
                mapInside[min(model.radius - distance, distance).toInt()] = model
            }
        }

        var result: MutableList<GeofenceModel>
        if (mapInside.isNotEmpty()) {
            result = geofenceSort(mapInside, 98)
            if (result.size < 98) {
                result.addAll(
                    geofenceSort(mapOutside, 98 - result.size)
                )
            }
        } else {
            result = geofenceSort(mapOutside, 98)
        }
        // Adds a 1000 m exit-only geofence centred on the current position, so at most 99 models
        // are returned.
        result.add(
            GeofenceModel(
                latitude = currentLatitude,
                longitude = currentLongitude,
                name = "smallGeofence",
                radius = 1000f,
                dwellTime = 0,
                transitionType = intArrayOf(Geofence.GEOFENCE_TRANSITION_EXIT),
                id = 21222234
            )
        )
        return result
    }
}
