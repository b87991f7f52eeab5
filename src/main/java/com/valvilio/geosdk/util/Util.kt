/*
 * Runs a block with StrictMode disk reads and writes allowed, and tests whether a class can be
 * loaded by name.
 */
package com.valvilio.geosdk.util

import android.os.StrictMode

@SuppressWarnings("unchecked")
internal object Util {

    internal fun <T> allowReadAndWrite(block: () -> T): T {
        val oldReadPolicy = StrictMode.allowThreadDiskReads()
        val oldWritePolicy = StrictMode.allowThreadDiskWrites()
        // The finally block resets the thread policy even if block throws.
        try {
            return block()
        } finally {
            StrictMode.setThreadPolicy(oldReadPolicy)
            StrictMode.setThreadPolicy(oldWritePolicy)
        }
    }

    internal fun hasClass(className: String): Boolean =
        try {
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
}
