/*
 * Sends login and register requests to baseUrl, each with an Rp cookie header and signed
 * parameters. Both first check baseUrl and orgId. login may first exchange an access token through
 * AuthClient, and sendRequest fetches the Rp cookie through the analytics tracker when none is
 * supplied, then calls itself again with the cookie value. The final status and body go straight
 * to the caller's StatusCallback.
 */
package app.config.data

import android.util.Patterns
import com.valvilio.pitari.presentation.Pitari
import com.valvilio.tech.mobile.analytics.AnalyticsManager
import experiments.api.AccountService
import experiments.api.AnalyticsTracker
import experiments.api.BaseRequest
import experiments.api.StatusCallback
import experiments.api.StringRequester
import java.security.MessageDigest
import java.util.Calendar
import java.util.Formatter
import java.util.TimeZone

/**
 * Connects to backend to make login and register API calls.
 */
internal class PitariClient(
        var baseUrl: String?,
        var orgId: String?,
        private var experimentStatus: String,
        private val analytics: AnalyticsTracker,
        private val httpClient: BaseRequest
) : AccountService {

    private val authClient: StringRequester = AuthClient(httpClient)

    override fun logout(status: String) {
        experimentStatus = status
    }

    override fun setSessionToken(token: String?) {
        baseUrl = token
    }

    override fun setRefreshToken(token: String?) {
        orgId = token
    }

    override fun login(accessToken: String?, identifier: String?, callback: StatusCallback) {
        validateConfig()?.let {
            callback.onFailure(it)
            return
        }
        val params = HashMap<String, String>()

        // With no access token, the request goes out without authorization headers. Otherwise the
        // token returned from "$baseUrl/access_token" is put in both the authorization and rtoken
        // headers before sending.
        if (accessToken.isNullOrBlank()) {
            sendRequest(identifier, params, callback)
        } else {
            authClient.request("$baseUrl/access_token", accessToken, object : StringRequester.StringCallback {
                override fun onSuccess(string: String) {
                    params["authorization"] = string
                    params["rtoken"] = string
                    sendRequest(identifier, params, callback)
                }

                override fun onFailure(error: Throwable) {
                    callback.onFailure(error)
                }
            })
        }
    }

    override fun register(accessToken: String?, rpToken: String?, callback: StatusCallback) {
        validateConfig()?.let {
            callback.onFailure(it)
            return
        }
        val params = HashMap<String, String>()
        // Unlike login, register sends the access token itself, prefixed with "OAuth2 ", without
        // exchanging it first.
        if (!accessToken.isNullOrBlank()) {
            params["authorization"] = "OAuth2 $accessToken"
        }
        sendRequest(rpToken, params, callback)
    }

    /**
     * Produces orgId, platform, time and hash, and adds status only when experimentStatus equals
     * TESTING's name. The hash is the SHA-1 of the salt followed by the decimal millisecond time,
     * written as lowercase hex. The same timeInMillis is sent as time, so the pair always matches.
     */
    private fun buildSignedParams(): HashMap<String, String> {
        val parameters = HashMap<String, String>()

        parameters["orgId"] = orgId!!
        if (experimentStatus == Pitari.ExperimentStatus.TESTING.name) {
            parameters["status"] = experimentStatus
        }
        parameters["platform"] = "ANDROID"

        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
        val timeInMillis = calendar.timeInMillis

        // Staging gateways are signed with a fixed test salt
        val salt = if (baseUrl!!.startsWith("https://stg.gateway-api") || baseUrl!!.startsWith("http://stg.gateway-api")) "testing" else "YOUR_HASH_SALT"
        val digest = MessageDigest.getInstance("SHA-1")
        digest.update("$salt$timeInMillis".toByteArray(Charsets.UTF_8))
        val formatter = Formatter()
        // %02x writes each of the 20 digest bytes as two hex digits and treats negative bytes as
        // unsigned, so the hash is always 40 characters; for example, -1 becomes ff.
        for (byte in digest.digest()) {
            formatter.format("%02x", byte)
        }
        val hash = formatter.toString()
        formatter.close()

        parameters["time"] = timeInMillis.toString()
        parameters["hash"] = hash
        return parameters
    }

    private fun sendRequest(rpTokenValue: String?, headers: HashMap<String, String>, callback: StatusCallback) {
        // A blank token triggers a cookie fetch. A non-blank cookie value re-enters this method
        // and takes the send branch, while a blank value fails with 1002.
        if (rpTokenValue.isNullOrBlank()) {
            analytics.track(AnalyticsManager.instance()!!, object : AnalyticsTracker.TrackingCallback {
                override fun onSuccess(resultString: String) {
                    if (!resultString.isNullOrBlank()) {
                        sendRequest(resultString, headers, callback)
                    } else {
                        callback.onFailure(Throwable("1002 : Data received from server is in incorrect format."))
                    }
                }

                override fun onFailure(error: Throwable) {
                    callback.onFailure(error)
                }
            })
        } else {
            headers["cookie"] = "Rp=$rpTokenValue"
            httpClient.request(baseUrl!!, buildSignedParams(), headers, callback)
        }
    }

    private fun validateConfig(): Throwable? {
        if (baseUrl.isNullOrBlank() ||
            Patterns.WEB_URL.matcher(baseUrl).matches().not() &&
            baseUrl!!.contains("localhost").not()
        ) {
            return Throwable("1003 : No or incorrect value provided for 'com.valvilio.pitari.PitariEndPoint' key in AndroidManifest file of the App.")
        }
        if (orgId.isNullOrBlank()) {
            return Throwable("1004 : No or incorrect value provided for 'com.valvilio.pitari.PitariOrgIdentifier' key in AndroidManifest file of the App.")
        }
        return null
    }

    companion object
}
