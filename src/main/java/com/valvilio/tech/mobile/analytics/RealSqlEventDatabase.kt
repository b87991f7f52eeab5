/*
 * Keeps analytics payload strings queued in a single SQLite table so they can be read back and
 * removed in batches. The connection opens lazily: each public operation first calls
 * ensureDatabaseOpen, which opens a writable database and creates the table if it is missing.
 * Readers take rows in cursor order, and drop removes the same number of rows by consecutive ids
 * starting at the first id. The queue caps itself at 5000 rows, and closeQueue resets the
 * connection so that the next call reopens it.
 */
package com.valvilio.tech.mobile.analytics

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

/**
 * Default implementation of [SqlEventDatabase].
 */
internal class RealSqlEventDatabase(context: Context, dbName: String) :
    SqlEventDatabase(context, dbName, null, DB_VERSION) {

    private val log = AnalyticsLogger()

    /**
     * This stays null until the first operation opens it, and closeQueue sets it back to null so
     * that the next call reopens the connection and re-runs the table creation.
     */
    internal var database: SQLiteDatabase? = null

    /**
     * Nothing is done here because the table is created with CREATE TABLE IF NOT EXISTS whenever a
     * connection is opened.
     */
    override fun onCreate(sqliteDb: SQLiteDatabase) {
    }

    override fun onUpgrade(sqliteDb: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    override fun closeQueue() {
        database?.let {
            if (it.isOpen) {
                close()
                database = null
                log.debug("Database connection closed")
            }
        }
    }

    private fun createTable(tableName: String) {
        log.debug("Creating table")
        // The table has an integer primary key id, which SQLite assigns on insert, and one column
        // holding the payload text.
        val sql = "CREATE TABLE IF NOT EXISTS %s ($ID_KEY INTEGER PRIMARY KEY, $DATA_KEY VARCHAR);"
        database?.execSQL(String.format(sql, tableName))
    }

    private fun ensureDatabaseOpen() {
        // Only a null field triggers opening. If openConnection returns null, createTable does
        // nothing through the null-safe call, and the next operation tries again.
        if (database == null) {
            database = openConnection()
            createTable(ANALYTICS_TABLE)
        }
    }

    private fun firstRowId(): Long {
        // -1 means the table is empty or its first id could not be read, and drop treats it as
        // nothing to delete.
        var firstRowId: Long = -1
        val cursor = database?.query(
            ANALYTICS_TABLE, null,
            null, null, null, null, null
        )
        if (cursor == null) {
            return firstRowId
        } else if (cursor.moveToFirst()) {
            try {
                val columnIndex = cursor.getColumnIndex(ID_KEY)
                if (columnIndex >= 0) {
                    // The id is read from the first row the cursor returns and converted from its
                    // string form.
                    firstRowId = cursor.getString(columnIndex).toLong()
                }
            } catch (e: Exception) {
                RealAnalyticsManager.errorCallback?.invoke(AnalyticsException("An error occurred while deleting payload in database.", e))
                log.debug(e, "An error occurred while deleting payload in database.")
            }
        }
        cursor.close()
        return firstRowId
    }

    private fun openConnection(retry: Int = 0): SQLiteDatabase? {
        try {
            return writableDatabase
        } catch (e: SQLException) {
            database?.let { it.close() }
            // retry < 1 allows two attempts in total, retry 0 and then retry 1. After that the
            // error is reported and null is returned.
            return if (retry < 1)
                openConnection(retry + 1)
            else {
                RealAnalyticsManager.errorCallback?.invoke(AnalyticsException("Failed to open database connection", e))
                log.error(e, "Failed to open database connection")
                null
            }
        }
    }

    override fun drop(max: Int): Boolean {
        ensureDatabaseOpen()
        val firstRowId = firstRowId()
        if (firstRowId < 0) {
            return false
        }
        val numRowsToDelete = max
        // For example, with a first id of 7 and max 3, the loop deletes ids 7, 8 and 9 one at a
        // time.
        val lastRowId = firstRowId + numRowsToDelete

        var allRowsDeleted = true

        for (currentRowId in firstRowId until lastRowId) {
            try {
                val deleted =
                    database?.delete(
                        ANALYTICS_TABLE,
                        "$ID_KEY=$currentRowId", null
                    )
                // An id with no row makes the result false, but the loop keeps going. Only an
                // SQLException stops it early.
                if (deleted == 0) {
                    log.debug(
                        "Tried to delete %d rows, but after %d rows no more rows were affected",
                        numRowsToDelete, deleted
                    )
                    allRowsDeleted = false
                }
            } catch (e: SQLException) {
                RealAnalyticsManager.errorCallback?.invoke(AnalyticsException("Failed to delete all $numRowsToDelete rows in the db", e))
                log.error(e, "failed to delete all %d rows in the db", numRowsToDelete)
                break
            }
        }
        return allRowsDeleted
    }

    override fun size(): Int {
        ensureDatabaseOpen()
        // This reports 0 when no connection could be opened.
        return if (database == null)
            0
        else
            DatabaseUtils.queryNumEntries(database, ANALYTICS_TABLE).toInt()
    }

    override fun take(max: Int): Collection<String> {
        ensureDatabaseOpen()
        val content: ArrayList<String> = ArrayList()
        val cursor = database?.query(
            ANALYTICS_TABLE,
            null, null, null, null, null, null
        )
        cursor?.let {
            log.debug(
                "Loaded %d records from db",
                DatabaseUtils.queryNumEntries(database, ANALYTICS_TABLE).toInt()
            )
            val columnIndex = cursor.getColumnIndex(DATA_KEY)
            while (cursor.moveToNext()) {
                content.add(cursor.getString(columnIndex))
                // Cursor positions start at 0, so with max 2 the loop stops after the rows at
                // positions 0 and 1. takeAll passes Int.MAX_VALUE, so this limit is never reached
                // in practice.
                if (cursor.position >= max - 1) {
                    break
                }
            }
            cursor.close()
            return content
        }
        return content
    }

    override fun takeAll(): Collection<String> = take(Int.MAX_VALUE)

    override fun enqueue(data: String) {
        ensureDatabaseOpen()
        // Once 5000 rows are stored, new data is discarded without any report.
        if (size() >= MAX_DB_SIZE) {
            return
        }
        // LOCK lives in the companion object, so it is shared by every instance in the process.
        synchronized(LOCK) {
            val values = ContentValues()
            values.put(DATA_KEY, data)
            database?.insert(ANALYTICS_TABLE, null, values)
        }
    }

    internal companion object {
        private const val DB_VERSION = 1
        private const val ANALYTICS_TABLE = "rakuten_analytics"
        private const val DATA_KEY = "parameters"
        private const val ID_KEY = "_id"

        /**
         * Limit the number of records to 5000. New events are not queued once the limit is reached.
         */
        private const val MAX_DB_SIZE = 5000

        // Guards inserts into the table
        private val LOCK = Any()
    }
}
