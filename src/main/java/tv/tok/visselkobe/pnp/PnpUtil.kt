/*
 * Wraps a callback-based push manager, PushManager, in coroutines so that Java callers can
 * register, unregister, and read or change per-type deny filters. Register and unregister run in
 * this object's own main-thread scope and only log or signal when they finish. The deny-type calls
 * run in the activity's lifecycleScope and wait until the activity is STARTED before replying
 * through Consumer or Runnable callbacks. Every server call first gets an access token from
 * accessToken. Private suspend helpers turn each PushManager success and failure callback pair
 * into one resumption; the deny-type helpers also use ResumeOnce, because a second, global error
 * callback can report for the same call.
 */
package tv.tok.visselkobe.pnp

import android.content.Context
import androidx.core.util.Consumer
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.valvilio.tech.mobile.push.PushManager
import com.valvilio.tech.mobile.push.model.FilterType
import com.valvilio.tech.mobile.push.model.PushAPIParameters
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONException
import tv.tok.visselkobe.AppState
import tv.tok.visselkobe.R
import tv.tok.visselkobe.core.idsdk.IdsdkTool
import tv.tok.visselkobe.utils.Md5Hasher
import tv.tok.visselkobe.utils.PayloadDecryptor

/**
 * Runs action at once if the owner is already STARTED; otherwise it suspends until a later event
 * targets STARTED or above. If DESTROYED comes first, the coroutine fails and action never runs.
 * If the coroutine is cancelled while waiting, the observer is removed.
 */
private suspend fun LifecycleOwner.runAtLeastStart(action: suspend () -> Unit) {
    if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
        suspendCancellableCoroutine<Unit> { continuation ->
            val observer = object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event.targetState == Lifecycle.State.DESTROYED) {
                        // The observer is removed before resuming, so later lifecycle events
                        // cannot resume the same continuation a second time.
                        lifecycle.removeObserver(this)
                        continuation.resumeWithException(Exception("Lifecycle is destroyed."))
                    } else if (event.targetState.isAtLeast(Lifecycle.State.STARTED)) {
                        lifecycle.removeObserver(this)
                        continuation.resume(Unit)
                    }
                }
            }

            lifecycle.addObserver(observer)

            continuation.invokeOnCancellation {
                lifecycle.removeObserver(observer)
            }
        }
    }

    action()
}

object PnpUtil : CoroutineScope {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope. These launches are not tied
     * to any screen, so they keep running after the caller goes away.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    @JvmStatic
    fun register(context: Context) {
        register(context, false)
    }

    @JvmStatic
    fun registerLogin(context: Context) {
        register(context, true)
    }

    /**
     * enableAPI is called before any token is fetched. For a login, the anonymous token's
     * registration is removed first and the user token is registered with a null user id.
     * Otherwise the stored device id is sent. A failure at any step skips the rest and is only
     * logged.
     */
    private fun register(context: Context, isLogin: Boolean) {
        launch {
            try {
                PushManager.instance().enableAPI(PushManager.PushManagerAPIType.PushManagerAPITypeAPIC)
                if (isLogin) {
                    val anonymousToken = accessToken(context, true)
                    unregister(anonymousToken)
                }
                var userId: String? = null
                if (!isLogin) {
                    userId = getDeviceId(context)
                }
                val token = accessToken(context)
                register(token, userId)

                AppState.logDebug("PnpUtil", "register pnp success.")
            } catch (e: Exception) {
                AppState.logDebugError("PnpUtil", "register pnp error: ", e)
            }
        }
    }

    @JvmStatic
    fun unregister(context: Context, onFinished: Runnable) {
        // onFinished runs on both success and failure, so the caller always goes on, on the main
        // dispatcher.
        launch {
            try {
                val token = accessToken(context)
                unregister(token)
                onFinished.run()

                AppState.logDebug("PnpUtil", "unregister pnp success.")
            } catch (e: Exception) {
                onFinished.run()
                AppState.logDebug("PnpUtil", "unregister pnp fail.")
            }
        }
    }

    @JvmStatic
    fun getDenyType(
        activity: FragmentActivity,
        onSuccess: Consumer<Map<String, FilterType>>,
        onError: Consumer<Exception>
    ) {
        // If the lifecycle is destroyed before it reaches STARTED, neither onSuccess nor onError
        // is called.
        activity.lifecycleScope.launch {
            activity.runAtLeastStart {
                try {
                    val denyTypes = getDenyType(activity)
                    onSuccess.accept(denyTypes)
                } catch (e: Exception) {
                    onError.accept(e)
                }
            }
        }
    }

    @JvmStatic
    fun setDenyType(
        activity: FragmentActivity,
        map: Map<String, FilterType>,
        onSuccess: Runnable,
        onError: Consumer<Exception>
    ) {
        activity.lifecycleScope.launch {
            activity.runAtLeastStart {
                try {
                    val token = accessToken(activity)
                    setDenyType(token, map)
                    onSuccess.run()
                } catch (e: Exception) {
                    onError.accept(e)
                }
            }
        }
    }

    /**
     * With anonymous set to true, a null user id is sent; otherwise an exchange token from
     * IdsdkTool is used as the user id. A null token from the success callback is turned into an
     * exception, so callers either get a non-null token or a failure.
     */
    private suspend fun accessToken(context: Context, anonymous: Boolean = false): String {
        val appId = context.getString(R.string.app_id)
        val pushKey = context.getString(R.string.push_key)

        val key = localize(pushKey, context)
        val userId: String? = if (!anonymous) {
            IdsdkTool.getInstance().fetchExchangeToken()
        } else null
        val params = PushAPIParameters(userId, appId, key)
        return suspendCoroutine { cont ->
            PushManager.instance().fetchAccessTokenWithParameters(params, { token ->
                if (token != null) {
                    cont.resume(token)
                } else {
                    cont.resumeWithException(Exception("Access token is null."))
                }
            }, {
                cont.resumeWithException(it)
            })
        }
    }

    /**
     * Returns the string from the success callback; the caller in this object does not use it.
     */
    private suspend fun register(token: String, userId: String?): String {
        return suspendCoroutine { continuation ->
            PushManager.instance().register(token, userId, null, {
                continuation.resume(it)
            }, {
                continuation.resumeWithException(it)
            })
        }
    }

    private suspend fun unregister(token: String) {
        return suspendCoroutine {
            PushManager.instance().unregister(token, {
                it.resume(Unit)
            }, { error ->
                it.resumeWithException(error)
            })
        }
    }

    /**
     * Only a PnpException whose cause is a JSONException and whose message matches exactly
     * triggers the fallback. For example, a first read fails to parse, the three types are set to
     * ACCEPT, then a second read is made. Any other error, including one from the fallback write,
     * goes to the caller.
     */
    private suspend fun getDenyType(context: Context): Map<String, FilterType> {
        val token = accessToken(context)
        try {
            return getDenyType(token)
        } catch (e: Exception) {
            // Push types could not be parsed: accept all types, then read them again
            if (e is PushManager.PnpException && e.cause is JSONException && e.message == "Failed to parse push types") {
                val setMap = mapOf(
                    "push_type_MATCHAREA" to FilterType.ACCEPT,
                    "push_type_MANUAL" to FilterType.ACCEPT,
                    "push_type_NEWS" to FilterType.ACCEPT
                )
                setDenyType(token, setMap)
                // This re-reads once with the same access token. If the same parse error comes
                // back, it is passed on to the caller.
                return getDenyType(token)
            }

            throw e
        }
    }

    /**
     * setErrorCallback is a global setting on PushManager and is replaced on each call. Both it
     * and the per-call failure callback can reach this continuation. ResumeOnce keeps only the
     * first outcome, because resuming a continuation twice throws IllegalStateException.
     */
    private suspend fun getDenyType(token: String): Map<String, FilterType> {
        return suspendCoroutine { continuation ->
            val resumeOnce = ResumeOnce(continuation)
            PushManager.setErrorCallback { error ->
                resumeOnce.resumeWithException(error)
            }
            PushManager.instance().getDenyType(
                token, {
                    resumeOnce.resume(it)
                }, {
                    resumeOnce.resumeWithException(it)
                }
            )
        }
    }


    /**
     * Uses the same pattern of a global error callback plus ResumeOnce as the token-based
     * deny-type read, so at most one outcome resumes the caller.
     */
    private suspend fun setDenyType(
        token: String,
        denyTypes: Map<String, FilterType>
    ) {
        return suspendCoroutine { continuation ->
            val resumedWrapper = ResumeOnce(continuation)

            PushManager.setErrorCallback { error ->
                resumedWrapper.resumeWithException(error)
            }

            PushManager.instance().setDenyType(
                token,
                denyTypes,
                {
                    resumedWrapper.resume(Unit)
                },
                {
                    resumedWrapper.resumeWithException(it)
                }
            )
        }
    }

    /**
     * On first use, the id is the MD5 of a random UUID and is stored under key_device_id. Later
     * calls return the same stored value until the preferences are cleared. apply() writes in the
     * background, and the new value is returned right away.
     */
    private fun getDeviceId(context: Context): String {
        val sp = AppState.getPreferences(context)
        var deviceId = sp.getString("key_device_id", null)
        if (deviceId == null) {
            deviceId = Md5Hasher.md5(UUID.randomUUID().toString())
            sp.edit().putString("key_device_id", deviceId).apply()
        }
        return deviceId
    }

    /**
     * Returns the result of PayloadDecryptor.decrypt for the resource string; accessToken passes
     * that result as the key in PushAPIParameters.
     */
    private fun localize(key: String, context: Context): String {
        return PayloadDecryptor.decrypt(context, key)
    }

    /**
     * Forwards only the first resume or resumeWithException to the wrapped continuation and
     * quietly drops any later calls.
     */
    private class ResumeOnce<T>(private val continuation: Continuation<T>) {
        private var alreadyResumed = false

        fun resume(value: T) {
            if (alreadyResumed) {
                return
            }
            continuation.resume(value)
            alreadyResumed = true
        }

        fun resumeWithException(e: Throwable) {
            if (alreadyResumed) {
                return
            }
            continuation.resumeWithException(e)
            alreadyResumed = true
        }
    }
}
