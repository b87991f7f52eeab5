/*
 * Thin wrappers over Firebase Crashlytics for attaching custom keys, writing log lines and
 * recording non-fatal exceptions.
 */
package tv.tok.visselkobe.core.idsdk.extension

import com.google.firebase.crashlytics.KeyValueBuilder
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.crashlytics.setCustomKeys
import com.google.firebase.ktx.Firebase

/**
 * Int / Float / Long / String / Boolean の値だけをカスタムキーとして設定する。それ以外は無視する。
 */
private fun KeyValueBuilder.setCustomKey(key: String, value: Any?) {
    // Values of any other type, such as null or Double, fall through silently, so those keys never
    // reach Crashlytics.
    when (value) {
        is Int -> this.key(key, value)
        is Float -> this.key(key, value)
        is Long -> this.key(key, value)
        is String -> this.key(key, value)
        is Boolean -> this.key(key, value)
    }
}

fun setCustomKeys(params: Map<String, Any?>) {
    Firebase.crashlytics.setCustomKeys {
        params.forEach { (k, v) -> setCustomKey(k, v) }
    }
}

fun logMessage(message: () -> String) {
    Firebase.crashlytics.log(message())
}

/**
 * 非致命エラーを記録する（logMessage + recordException）。
 */
fun recordError(throwable: Throwable, tag: (() -> String)?) {
    // The tag is logged before the exception so the line is among the logs recorded with that
    // report.
    tag?.let { logMessage(it) }
    Firebase.crashlytics.recordException(throwable)
}
