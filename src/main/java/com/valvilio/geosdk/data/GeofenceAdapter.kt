package com.valvilio.geosdk.data

import com.valvilio.geosdk.storage.GeofenceModel
import com.squareup.moshi.FromJson
import kotlin.collections.listOf

/**
 * Geofence adapter class which is used by Moshi to deserialize a
 * geofence model.
 */
internal class GeofenceAdapter {
    @FromJson
    fun geofenceFromJson(geofenceModel: GeofenceModel): GeofenceModel {
        var transitionType: IntArray

        //Storing all the transition actions
        val actions = geofenceModel.transitionAction
        val transitionMap: MutableMap<Int, List<String?>> = mutableMapOf()

        //Setting transition to action map into geofence model
        geofenceModel.transitionMap = transitionMap

        //Storing hashmap of action with transition type as a key
        if (actions != null) {
            for(action in actions) {
                // Null actions and actions without transition types are skipped.
                transitionType = action?.transitionType ?: continue

                for (i in transitionType) {
                    // Each transition type maps to [action, actionDetail as text]. A later action
                    // with the same type overwrites the earlier entry.
                    geofenceModel.transitionMap?.set(i,
                        listOf(
                            action.action,
                            action.actionDetail.toString()
                        )
                    )
                }
            }
        }

        return geofenceModel
    }
}
