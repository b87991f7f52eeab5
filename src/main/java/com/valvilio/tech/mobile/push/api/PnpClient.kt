/*
 * Builds and sends the push server's requests for one device. Each method creates a PnpBaseRequest
 * or a dedicated request class, with this client as the source of its ids and token. It picks the
 * rae or apic path, runs the request through execute and maps the JSON answer to a small result
 * class. execute holds the single response handling: read the body, let RequestUtils check it,
 * then reject a non-2xx status. The Builder must be given an OkHttpClient and a domain before
 * build, or construction throws.
 */
package com.valvilio.tech.mobile.push.api

import com.valvilio.tech.mobile.push.PushManager
import com.valvilio.tech.mobile.push.model.FilterType
import com.valvilio.tech.mobile.push.model.GetPushedHistoryParam
import com.valvilio.tech.mobile.push.model.HistoryData
import com.valvilio.tech.mobile.push.model.MemberType
import com.valvilio.tech.mobile.push.model.RegisterDeviceParam
import com.valvilio.tech.mobile.sdkutils.CommonUtil
import java.util.Date
import okhttp3.OkHttpClient
import org.json.JSONException
import org.json.JSONObject

/**
 * The push server's API for one device (deviceId = its FCM token) and access token. clientType
 * "rae" uses the engine paths on the RAE domain, anything else the apic paths of memberType.
 * Every call blocks; RealPushClient runs them on its executor.
 */
class PnpClient private constructor(builder: Builder) {

    /**
     * Both required values are checked while the client is constructed, so a missing one throws
     * IllegalArgumentException from Builder.build rather than on the first call.
     */
    private val okHttpClient: OkHttpClient = builder.okHttpClient
        ?: throw IllegalArgumentException("OkHttpClient not set")
    val domain: String = builder.domain ?: throw IllegalArgumentException("Domain not set")
    val clientId: String? = builder.clientId
    val clientSecret: String? = builder.clientSecret
    val deviceId: String? = builder.deviceId
    val accessToken: String? = builder.accessToken
    val userId: String? = builder.userId
    val clientType: String = builder.clientType
    val memberType: MemberType = builder.memberType

    /**
     * Keyed by push type, each with the filter the server stores for it.
     */
    class DenyTypes(val pushTypes: Map<String, FilterType>)

    class PushedHistory(private val historyData: List<HistoryData>) {
        fun getHistoryData(): List<HistoryData> = historyData
    }

    class UnreadCount(private val unreadCount: Int) {
        fun getUnreadCount(): Int = unreadCount
    }

    /**
     * For clientType "rae" the engine path is used as it stands; otherwise, e.g. MEMBER with
     * "get-pushhistory/api/history", the path becomes "pnp/member/get-pushhistory/api/history".
     */
    private fun path(rae: String, apic: String) = if (clientType == "rae") rae else "pnp/${memberType.type}/$apic"

    @Throws(Exception::class)
    internal fun execute(request: PnpBaseRequest): JSONObject {
        // The request is built with the access token this client was given; use closes the
        // response even when a check below throws.
        okHttpClient.newCall(request.build(accessToken)).execute().use { response ->
            val body = response.body?.string()
            // An absent or empty body becomes an empty object, so only a non-empty body that is
            // not JSON fails here, with JSONException.
            val json = if (body.isNullOrEmpty()) JSONObject() else JSONObject(body)
            // The body is checked before the status, so an error the server describes in the body
            // reaches RequestUtils first. Only when that check passes does a non-2xx status become
            // PnpException with the HTTP code and message.
            RequestUtils.checkJsonForError(json)
            if (!response.isSuccessful) throw PnpException(response.code.toString(), response.message)
            return json
        }
    }

    fun registerDevice(param: RegisterDeviceParam) {
        execute(PnpBaseRequest(this).apply {
            // userid, options and previousDeviceId are each sent only when they are non-null.
            setUrlPath(path("engine/api/PNPAndroid/RegisterDevice/20160301", "register-android/api/register/android"))
            userId?.let { setBodyParam("userid", it) }
            param.options?.let { setBodyParam("options", it) }
            param.previousDeviceId?.let { setBodyParam("previousDeviceId", it) }
        })
    }

    fun unregisterDevice() {
        execute(UnregisterDeviceRequest(this))
    }

    fun setDenyType(pushFilter: Map<String, FilterType>) {
        execute(SetDenyTypeRequest(this, pushFilter))
    }

    /**
     * A device with no push types stored answers without "pushtype": that is reported to
     * errorCallback as "Failed to parse push types" (the JSONException as its cause) and read as no
     * types.
     */
    fun getDenyType(): DenyTypes {
        val json = execute(PnpBaseRequest("GET", this).apply {
            setUrlPath(path("engine/api/PNPAndroid/GetDenyType/20160301", "get-denytype-android/api/denytype/android"))
        })
        return try {
            DenyTypes(RequestUtils.string2PushTypes(json.getString("pushtype")))
        } catch (e: JSONException) {
            PushManager.errorCallback?.invoke(PushManager.PnpException("Failed to parse push types", e))
            DenyTypes(emptyMap())
        }
    }

    fun getPushedHistory(param: GetPushedHistoryParam): PushedHistory {
        val json = execute(PnpBaseRequest("GET", this).apply {
            setUrlPath(path("engine/api/PNP/GetPushedHistory/20181029", "get-pushhistory/api/history"))
            param.limit?.let { setBodyParam("limit", it) }
            param.page?.let { setBodyParam("page", it) }
            param.pushType?.let { setBodyParam("pushtype", it) }
            param.registerDateStart?.let { setBodyParam("registerDateStart", CommonUtil.UTCDateFormat.format(it)) }
            param.registerDateEnd?.let { setBodyParam("registerDateEnd", CommonUtil.UTCDateFormat.format(it)) }
        })
        // data is required: a missing or non-array field throws JSONException to the caller,
        // unlike the deny-type call, which falls back to no types.
        val list = json.getJSONArray("data")
        // requestId is required and its absence throws. The other text fields become null when
        // they are absent or empty, and registerDate is parsed as UTC text. Status 1 means read;
        // any other value, or none, means unread.
        return PushedHistory((0 until list.length()).map { list.getJSONObject(it) }.map {
            HistoryData(
                it.getString("requestId"),
                it.optString("pushtype").ifEmpty { null },
                it.optString("message").ifEmpty { null },
                it.optString("registerDate").ifEmpty { null }?.let { date -> CommonUtil.UTCDateFormat.parse(date) },
                it.optInt("status") == 1
            )
        })
    }

    fun unreadCount(pushType: String?): UnreadCount {
        val json = execute(PnpBaseRequest("GET", this).apply {
            setUrlPath(path("engine/api/PNP/GetUnreadCount/20181029", "get-unreadcount/api/history/unreadcount"))
            pushType?.let { setBodyParam("pushtype", it) }
        })
        // unreadCount is required; getInt throws JSONException when it is missing or is not a
        // number.
        return UnreadCount(json.getInt("unreadCount"))
    }

    /**
     * The read and unread calls send the same filters and differ only in the flag passed to
     * SetHistoryStatusRequest.
     */
    fun setHistoryStatusRead(requestId: String?, pushType: String?, registerDateStart: Date?, registerDateEnd: Date?) {
        execute(SetHistoryStatusRequest(this, requestId, true, pushType, registerDateStart, registerDateEnd))
    }

    fun setHistoryStatusUnread(requestId: String?, pushType: String?, registerDateStart: Date?, registerDateEnd: Date?) {
        execute(SetHistoryStatusRequest(this, requestId, false, pushType, registerDateStart, registerDateEnd))
    }

    class Builder {
        internal var okHttpClient: OkHttpClient? = null
        internal var domain: String? = null
        internal var clientId: String? = null
        internal var clientSecret: String? = null
        internal var deviceId: String? = null
        internal var accessToken: String? = null
        internal var userId: String? = null
        /**
         * Defaults: rae engine paths, and NON_MEMBER as the apic path segment if clientType is
         * changed.
         */
        internal var clientType: String = "rae"
        internal var memberType: MemberType = MemberType.NON_MEMBER

        fun okHttpClient(okHttpClient: OkHttpClient?) = apply { this.okHttpClient = okHttpClient }
        fun domain(domain: String?) = apply { this.domain = domain }
        fun clientId(clientId: String?) = apply { this.clientId = clientId }
        fun clientSecret(clientSecret: String?) = apply { this.clientSecret = clientSecret }
        fun deviceId(deviceId: String?) = apply { this.deviceId = deviceId }
        fun accessToken(accessToken: String?) = apply { this.accessToken = accessToken }
        fun userId(userId: String?) = apply { this.userId = userId }
        fun clientType(clientType: String) = apply { this.clientType = clientType }
        fun memberType(memberType: MemberType) = apply { this.memberType = memberType }
        fun build() = PnpClient(this)
    }

    companion object {
        fun builder() = Builder()
    }
}
