package com.valvilio.tech.mobile.push

import com.valvilio.tech.mobile.sdkutils.logger.Logger

/**
 * Class for logging log messages, used internally.
 */
internal class PushLogger(tag: String) : Logger(tag) {
    companion object {
        internal var isDebug: Boolean = false
    }

    init {
        // The flag is copied once here, so later calls to setDebug do not reach existing loggers.
        debug = isDebug
    }
}
