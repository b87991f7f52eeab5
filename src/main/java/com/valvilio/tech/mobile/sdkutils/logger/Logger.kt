/*
 * Each logger gates on its own debug flag or the shared one. The shared minimum level then filters
 * by priority before anything reaches logcat.
 */
package com.valvilio.tech.mobile.sdkutils.logger

import android.util.Log

/**
 * Logcat logger of the SDKs. A message is written when debug logging is on (for this logger or
 * for all through [setDebug]) and its level is at least the one set by [setDebugLevel].
 * Messages take String.format arguments.
 */
open class Logger(private val tag: String) {

    var debug: Boolean = false

    fun debug(message: String?, vararg args: Any?) = log(Log.DEBUG, null, message, args)

    fun debug(t: Throwable?, message: String?, vararg args: Any?) = log(Log.DEBUG, t, message, args)

    fun warn(message: String?, vararg args: Any?) = log(Log.WARN, null, message, args)

    fun warn(t: Throwable?, message: String?, vararg args: Any?) = log(Log.WARN, t, message, args)

    fun error(message: String?, vararg args: Any?) = log(Log.ERROR, null, message, args)

    fun error(t: Throwable?, message: String?, vararg args: Any?) = log(Log.ERROR, t, message, args)

    private fun log(level: Int, t: Throwable?, message: String?, args: Array<out Any?>) {
        // debugLevel starts at Log.VERBOSE, so every level passes; after setDebugLevel(Log.WARN),
        // debug calls are dropped.
        if (!(debug || isDebug) || level < debugLevel) return
        // Formats only when arguments are given, so a message containing "%" and logged without
        // arguments is written literally.
        val text = if (message != null && args.isNotEmpty()) message.format(*args) else message.orEmpty()
        Log.println(level, tag, if (t == null) text else text + "\n" + Log.getStackTraceString(t))
    }

    companion object {
        /**
         * Shared by every Logger instance.
         */
        private var isDebug = false
        private var debugLevel = Log.VERBOSE

        fun setDebug(debug: Boolean) {
            isDebug = debug
        }

        /** The lowest android.util.Log level written, e.g. Log.ERROR. */
        fun setDebugLevel(level: Int) {
            debugLevel = level
        }
    }
}
