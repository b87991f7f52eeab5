/*
 * Exchanges an exchange token for an access token by POSTing a GetAccessTokenRequest to domain,
 * with the exchange token as the Authorization header. Builder collects the client, domain, token
 * and memberType, and build checks that the client and token are set. getAccessToken makes the
 * call, parses the body, runs RequestUtils.checkJsonForError and then reads access_token.
 */
package com.valvilio.tech.mobile.push.api.requester

import com.valvilio.tech.mobile.push.api.RequestUtils
import com.valvilio.tech.mobile.push.model.MemberType
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

@SuppressFBWarnings(value = ["NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE"])
class TokenRequester(builder: Builder) {

    companion object {
        fun builder(): Builder {
            return Builder()
        }
    }

    private val okHttpClient: OkHttpClient? = builder.okHttpClient
    val domain: String = builder.domain
    private val exchangeToken: String? = builder.exchangeToken
    val memberType: MemberType = builder.memberType

    internal fun createCall(request: TokenBaseRequest): Response? {
        // build rejects only a null token, so an empty token passes there and is rejected here at
        // call time.
        if (exchangeToken == null || exchangeToken.isEmpty()) {
            throw IllegalArgumentException("Specify valid exchange token, it should not be null or empty")
        }

        // execute runs synchronously and blocks the calling thread. A network failure throws
        // IOException, and with no client the result is null.
        return okHttpClient?.newCall(
            Request.Builder()
                .url(request.url)
                .method("POST", request.formBody)
                .addHeader("Authorization", exchangeToken)
                .build()
        )?.execute()
    }

    @Throws(Exception::class)
    fun getAccessToken(): String {
        val response = createCall(GetAccessTokenRequest(this))
        // A null response or body falls back to "{}". That passes checkJsonForError, and getString
        // then throws JSONException for the missing access_token. string() reads the body fully.
        val jsonStr = response?.body?.string() ?: "{}"
        val json = JSONObject(jsonStr)
        RequestUtils.checkJsonForError(json)
        return json.getString("access_token")
    }

    class Builder {
        var domain: String = "https://gateway-api.example"
        var okHttpClient: OkHttpClient? = null
        var exchangeToken: String? = null
        var memberType: MemberType = MemberType.NON_MEMBER

        /**
         * An empty exchange token passes these checks and fails only later in createCall.
         */
        fun build(): TokenRequester {
            if (okHttpClient == null) {
                throw IllegalArgumentException("OkHttpClient not set")
            }
            if (exchangeToken == null) {
                throw IllegalArgumentException("Exchange Token not set")
            }
            return TokenRequester(this)
        }

        fun domain(domain: String): Builder {
            this.domain = domain
            return this
        }

        fun exchangeToken(exchangeToken: String?): Builder {
            this.exchangeToken = exchangeToken
            return this
        }

        fun memberType(memberType: MemberType): Builder {
            this.memberType = memberType
            return this
        }

        fun okHttpClient(okHttpClient: OkHttpClient?): Builder {
            this.okHttpClient = okHttpClient
            return this
        }
    }
}
