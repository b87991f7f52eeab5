/*
 * Helpers for the push module: a Play Services check delegated to ContextExtension, a background
 * runner that hands results back on the main thread, readers for the app's manifest meta-data, and
 * extraction of a request id from a push payload's reserved JSON field. executeTask is the only
 * part with shared state, one single-thread executor, so tasks run one at a time in the order they
 * were submitted.
 */
package com.valvilio.tech.mobile.push

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.valvilio.tech.mobile.push.model.PnpReservedParam
import com.valvilio.tech.mobile.sdkutils.ContextExtension
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.FutureTask

internal object PushUtil {
    /**
     * Shared by every executeTask call, so a long task delays all the tasks queued behind it.
     */
    private val EXECUTOR_SERVICE: ExecutorService = Executors.newSingleThreadExecutor()
    private const val PNP_RESERVED_KEY = "_pnp_reserved"

    /**
     * Check if the device is running on Google Play Services.
     *
     * @param context Android Activity context.
     */
    fun checkPlayServices(context: Activity): Boolean {
        return ContextExtension.checkPlayServices(context)
    }

    /**
     * A manager to execute a specified callable task and
     * return the result into UI thread.
     */
    fun <T> executeTask(
        backgroundTask: Callable<T>,
        onSuccess: ((T) -> Unit)?,
        onError: ((Exception) -> Unit)?,
        task: FutureTask<T> = FutureTask(backgroundTask),
        handler: Handler = Handler(Looper.getMainLooper())
    ): Future<T> {
        // The FutureTask is run inline on the executor thread, so get() below returns at once. If
        // the callable threw, get() throws an ExecutionException wrapping it, and onError receives
        // that wrapper.
        EXECUTOR_SERVICE.submit {
            try {
                task.run()
                val result = task.get()
                onSuccess?.let {
                    // Cancelling the returned Future before this check suppresses the callback. A
                    // task cancelled before it ran makes get() throw CancellationException, which
                    // the catch also drops because isCancelled is true.
                    if (!task.isCancelled) {
                        handler.post { it.invoke(result) }
                    }
                }
            } catch (e: Exception) {
                onError?.let {
                    if (!task.isCancelled) {
                        handler.post { it.invoke(e) }
                    }
                }
            }
        }
        return task
    }

    fun metaBoolean(context: Context, key: String): Boolean {
        try {
            @Suppress("DEPRECATION")
            val bundle: Bundle? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.getApplicationInfo(
                        context.packageName,
                        PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                    ).metaData
                } else {
                    context.packageManager.getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA
                    ).metaData
                }
            // No meta-data, a missing key, a non-boolean value or NameNotFoundException all give
            // false.
            if (bundle?.getBoolean(key, false) == true) {
                return true
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return false
    }

    fun metaString(context: Context, key: String): String? {
        try {
            @Suppress("DEPRECATION")
            val bundle: Bundle? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.getApplicationInfo(
                        context.packageName,
                        PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                    ).metaData
                } else {
                    context.packageManager.getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA
                    ).metaData
                }
            // Trims leading and trailing spaces and control characters, so "  abc\n" becomes
            // "abc". A missing key gives null.
            return bundle?.getString(key)?.trim { it <= ' ' }
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return null
    }

    fun parseRequestIdentifier(payloadData: Map<String, String?>): String? {
        // A reserved value of "{}" in any letter case means there is no request id.
        if (payloadData[PNP_RESERVED_KEY] != null && payloadData[PNP_RESERVED_KEY]
                .equals("{}", true)
        ) {
            return null
        }

        // A missing key also gives null. Otherwise the value is parsed as JSON into
        // PnpReservedParam.
        val pnpReserved: String = payloadData[PNP_RESERVED_KEY] ?: return null

        val reservedParam = Gson().fromJson(pnpReserved, PnpReservedParam::class.java)
        return reservedParam.requestId
    }
}
