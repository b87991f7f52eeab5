/*
 * Base of the SQLite event queue: it is both an SQLiteOpenHelper and a ClosableQueue of String
 * payloads.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The SQLite queue of event payloads waiting for delivery.
 */
internal abstract class SqlEventDatabase(
    context: Context,
    name: String,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int
) : SQLiteOpenHelper(context, name, factory, version), ClosableQueue<String> {

    companion object {
        /**
         * create always returns a RealSqlEventDatabase, so callers never name the concrete class.
         */
        fun create(context: Context, name: String): SqlEventDatabase = RealSqlEventDatabase(context, name)
    }
}
