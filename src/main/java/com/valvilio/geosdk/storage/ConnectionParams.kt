package com.valvilio.geosdk.storage

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.valvilio.geosdk.util.GeoSDKUtil
import com.squareup.moshi.JsonClass

/**
 * Entity to store IP address and network ID in the room database.
 */
@Entity(tableName = "ConnectionParams")
@JsonClass(generateAdapter = true)
data class ConnectionParams(
    val ipAddress: String? = GeoSDKUtil.getIpAddress(),
    val platform: String = "android",
    val mcn: String?,
    val mNetworkType: Int = GeoSDKUtil.networkType,
    val advertisingId: String?
) {
    @PrimaryKey
    var id = 0
}
