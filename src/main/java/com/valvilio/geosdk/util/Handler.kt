package com.valvilio.geosdk.util

import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

/**
 * Logs what fails in the SDK's background work instead of letting it end the process.
 */
internal val handler = CoroutineExceptionHandler { _, throwable ->
    Timber.w(throwable, "Geo SDK background work failed")
}
