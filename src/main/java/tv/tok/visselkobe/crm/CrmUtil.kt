package tv.tok.visselkobe.crm

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import network.ApiFactory
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import timber.log.Timber
import tv.tok.visselkobe.AppState
import tv.tok.visselkobe.ThemeIds
import tv.tok.visselkobe.core.idsdk.IdsdkTool
import tv.tok.visselkobe.utils.HexEncoder
import tv.tok.visselkobe.utils.PayloadDecryptor
import tv.tok.visselkobe.utils.await

object CrmUtil {
    /**
     * Returns the raw response without checking its status, so non-2xx codes do not throw here.
     */
    suspend fun postRegistration(context: Context, accessToken: String): Response {
        return sendRegistrationRequest(context, accessToken)
    }

    /**
     * CRM登録APIに対してリクエストを送信する
     *
     * 1. secretKeyを取得
     * 2. access_token + "vissel" + secretKey でSHA-256ハッシュ値を生成
     * 3. FormBodyを組み立ててPOSTリクエスト
     */
    private suspend fun sendRegistrationRequest(context: Context, accessToken: String): Response {
        val secretKey = PayloadDecryptor.decrypt(context, context.getString(ThemeIds.encryptedCrmSecret))
        val apiUrl = context.getString(ThemeIds.crmRegisterUrl)
        val digest = MessageDigest.getInstance("SHA-256")
        // The hash input is accessToken + "vissel" + secretKey with no separators, in exactly this
        // order. The hex digest is sent as "token".
        val hashBytes = digest.digest("${accessToken}vissel${secretKey}".toByteArray(StandardCharsets.UTF_8))
        val hashString = HexEncoder.encode(hashBytes)

        val request = Request.Builder()
            .url(apiUrl)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .addHeader("User-Agent", AppState.USER_AGENT)
            .post(FormBody.Builder()
                .add("access_token", accessToken)
                .add("app", "vissel")
                .add("token", hashString)
                .build())
            .build()

        return ApiFactory.defaultClient().newCall(request).await()
    }

    fun registerCrm(context: Context) {
        // idsdkログインしていない場合は何もしない
        if(!IdsdkTool.instance.isLoggedIn) return

        // Fire-and-forget on a new IO scope. Nothing cancels it, and the caller gets no result,
        // only log output.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val openID = IdsdkTool.instance.requestOpenId() ?: throw IllegalStateException("OpenID is null.")

                val response = postRegistration(context, openID)

                Timber.tag("VK.CrmUtil").i("CRM Register Call completed, status code: %s", response.code)
            } catch (e: Exception) {
                // Only MessageDigest.getInstance raises this. Every other failure, including the
                // OpenID request and network errors, logs the generic message.
                if (e is NoSuchAlgorithmException) {
                    Timber.tag("VK.CrmUtil").e(e, "SHA-256 not supported")
                } else {
                    Timber.tag("VK.CrmUtil").e(e, "CRM Register Call failed")
                }
            }
        }
    }
}
