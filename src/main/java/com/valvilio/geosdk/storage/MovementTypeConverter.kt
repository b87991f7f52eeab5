package com.valvilio.geosdk.storage

import androidx.room.TypeConverter
import com.valvilio.geosdk.data.GeofenceAdapter
import com.valvilio.geosdk.data.IntArrayConverter
import com.valvilio.geosdk.data.JsonStringJsonAdapterFactory
import com.valvilio.geosdk.data.TransitionListConverter
import com.squareup.moshi.Moshi

/**
 * The database's type converters: the columns that are not plain values are kept as text, the
 * connection details and a location's geofence as their JSON, transition types as "[1, 2]".
 */
internal class MovementTypeConverter {
    private val moshi = Moshi.Builder()
        .add(JsonStringJsonAdapterFactory())
        .add(GeofenceAdapter())
        .build()
    private val intArrayConverter = IntArrayConverter()
    private val transitionListConverter = TransitionListConverter()

    @TypeConverter
    fun fromConnectionParams(value: ConnectionParams): String =
        moshi.adapter(ConnectionParams::class.java).toJson(value)

    @TypeConverter
    fun toConnectionParams(value: String): ConnectionParams =
        moshi.adapter(ConnectionParams::class.java).fromJson(value)!!

    @TypeConverter
    fun fromGeofence(value: GeofenceModel?): String? =
        value?.let { moshi.adapter(GeofenceModel::class.java).toJson(it) }

    @TypeConverter
    fun toGeofence(value: String?): GeofenceModel? =
        value?.let { moshi.adapter(GeofenceModel::class.java).fromJson(it) }

    @TypeConverter
    fun fromIntArray(value: IntArray): String = intArrayConverter.fromList(value)

    @TypeConverter
    fun toIntArray(value: String): IntArray = intArrayConverter.toList(value)

    @TypeConverter
    fun fromTransitionMap(value: Map<Int, List<String>>?): String? =
        value?.let { transitionListConverter.fromMapToString(it) }

    @TypeConverter
    fun toTransitionMap(value: String?): Map<Int, List<String>>? =
        value?.let { transitionListConverter.toMapFromString(it) }
}
