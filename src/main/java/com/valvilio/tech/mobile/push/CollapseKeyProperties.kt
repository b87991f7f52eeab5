/*
 * Maps each notification collapse key to the time in milliseconds when it first arrived, stored as
 * a Properties file in noBackupFilesDir, or at a path given to the secondary constructor. Every
 * operation loads the whole file, changes it in memory and writes the whole file back, with no
 * locking between instances. I/O failures are logged and reported through
 * PushManager.errorCallback instead of being thrown, and a failed load yields empty properties.
 * deleteExpired prunes entries that are 24 hours old or older.
 */
package com.valvilio.tech.mobile.push

import android.content.Context
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.util.Properties
import java.util.concurrent.TimeUnit

@SuppressFBWarnings
internal class CollapseKeyProperties(context: Context) {
    /**
     * The no-backup directory keeps this file out of automatic backups.
     */
    private var fileName =
        context.noBackupFilesDir.absolutePath + File.separator + COLLAPSE_KEY_FILE
    private val log: PushLogger = PushLogger(CollapseKeyProperties::class.java.simpleName)

    /**
     * This replaces the default path computed in the primary constructor with the given fileName.
     */
    internal constructor(context: Context, fileName: String) : this(context) {
        this.fileName = fileName
    }

    /**
     * A missing or unreadable file throws an IOException, which yields an empty Properties after
     * the error is reported, so callers see every key as absent.
     */
    private fun loadPropertiesFromInternalFile(): Properties {
        val properties = Properties()
        try {
            File(fileName).run {
                InputStreamReader(FileInputStream(this), StandardCharsets.UTF_8).use { inputStreamReader ->
                    properties.load(inputStreamReader)
                }
            }
        } catch (e: IOException) {
            PushManager.errorCallback?.invoke(PushManager.PnpException("Failed to load properties from internal file",e))
            log.error(e, "Failed to load properties from internal file")
        }
        return properties
    }

    /**
     * The file is overwritten in full. Properties.store writes a comment line and a date line
     * before the entries.
     */
    private fun storePropertiesToInternalFile(properties: Properties) {
        try {
            File(fileName).run {
                FileOutputStream(this).use { outputStream ->
                    OutputStreamWriter(outputStream, StandardCharsets.UTF_8).use { outputStreamWriter ->
                        properties.store(outputStreamWriter, "")
                    }
                }
            }
        } catch (e: IOException) {
            PushManager.errorCallback?.invoke(PushManager.PnpException("Failed to store properties into internal file",e))
            log.error(e, "Failed to store properties into internal file")
        }
    }

    /**
     *  Sets key-value pair in the collapse key properties file.
     *
     *  @param key collapse key for each notification.
     *  @param value the time when the notification first come.
     */
    fun add(key: String?, value: String?) {
        // A null key returns at once without touching the file.
        if (key == null) return

        val properties: Properties = loadPropertiesFromInternalFile()
        // A null value skips setProperty but still rewrites the file with its loaded contents.
        value?.let{
            properties.setProperty(key, value)
        }
        storePropertiesToInternalFile(properties)
    }

    /**
     *  Deletes collapse key properties if elapsed time is 24 hours or more.
     */
    fun deleteExpired() {
        val collapseFile = File(fileName)
        // The file is created first so the load below doesn't report a missing-file error on first
        // use.
        if (!collapseFile.exists()) collapseFile.createNewFile()
        val properties = loadPropertiesFromInternalFile()
        for (key in properties.stringPropertyNames()) {
            val currDate = System.currentTimeMillis()
            try {
                // The hour difference is truncated, so 86,399,999 ms gives 23 and the entry is
                // kept, while 90,000,000 ms gives 25 and it is removed. Because of abs, stored
                // times 24 or more hours in the future are removed too.
                if (Math.abs(TimeUnit.HOURS.convert((currDate - properties.getProperty(key).toLong()), TimeUnit.MILLISECONDS)) >= CACHE_DURATION) {
                    properties.remove(key)
                }
            } catch (e: NumberFormatException) {
                // A value that isn't a Long is left in place, and the loop continues with the next
                // key.
                log.error(e, "Invalid property data to get time in milliseconds")
                PushManager.errorCallback?.invoke(PushManager.PnpException("Invalid property data to get time in milliseconds",e))
            }
        }
        // The pruned set is written back even when nothing was removed.
        storePropertiesToInternalFile(properties)
    }

    /**
     *  Fetches the value from collapse key properties file.
     *
     *  @param key collapse key for each notification.
     *  @return collapse data.
     */
    operator fun get(key: String?): String? {
        if (key == null) return null
        return loadPropertiesFromInternalFile().getProperty(key)
    }

    /**
     *  Checks key exist the collapse key properties file.
     *
     *  @param key collapse key for each notification.
     *  @return true if collapse data exists else false.
     */
    fun has(key: String?): Boolean {
        if (key != null) {
            // A key whose stored value is empty counts as absent.
            return loadPropertiesFromInternalFile().getProperty(key).isNullOrEmpty().not()
        }
        return false
    }

    companion object {
        private const val COLLAPSE_KEY_FILE = "push_collapse_key.properties"
        /**
         * This value is compared against whole hours, not milliseconds.
         */
        private const val CACHE_DURATION = 24 //24 hours
    }
}
