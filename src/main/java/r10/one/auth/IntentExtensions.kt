package r10.one.auth

import android.content.Intent
import android.os.Build
import android.os.Parcelable

/**
 * Looks up an Error instance from the Intent's Extras
 * returns `null` if no such instance can be found
 */
fun Intent.error(): Error? {
    // Yields null for a missing extra or a value of another type.
    return extras?.getSerializable("r10.error") as? Error
}

/**
 * Looks up a PendingSession instance from the Intent's Extras
 * returns `null` if no such instance can be found
 */
fun Intent.pendingSession(): PendingSession? {
    return extras?.run {
        // API 33 and above use the typed getParcelable; older levels cast instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getParcelable("r10.pendingSession", PendingSession::class.java)
        } else {
            getParcelable<Parcelable>("r10.pendingSession") as? PendingSession
        }
    }
}
