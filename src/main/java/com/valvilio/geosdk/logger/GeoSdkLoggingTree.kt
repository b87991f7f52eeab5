/*
 * A Timber debug tree that passes log calls through only while its logging flag is true. The flag
 * comes from the manifest config or from an explicit override.
 */
package com.valvilio.geosdk.logger

import android.content.Context
import com.valvilio.geosdk.AppManifestConfig
import timber.log.Timber

/**
 * Debug log is enabled based on the logging flag in AndroidManifest.xml.
 *
 */
class GeoSdkLoggingTree : Timber.DebugTree {

    private var logging : Boolean

    constructor(context : Context){
        logging = AppManifestConfig(context).logging()
    }

    /**
     * This constructor runs the context constructor first, so the manifest flag is still read. The
     * explicit value then replaces it.
     */
    constructor(logging : Boolean, context : Context) : this(context) {
        this.logging = logging
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (logging)
            super.log(priority, tag, message, t)
    }
}
