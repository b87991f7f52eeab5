/*
 * Records which screen the bridge activity opens as an enum stored in a Bundle, with a write
 * helper and a read helper that share one key. The read helper and the animation helper each pick
 * an API-level-specific call.
 */
package tv.tok.visselkobe.feature.bridge

import android.app.Activity
import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf

enum class StartDestination {
    Libraries,
    Settings,
    LanguageSetting,
}

internal fun Bundle?.getStartDestination(): StartDestination? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // On API 33 and later the value is read through the typed getSerializable; older versions
        // cast with as?, so a null bundle, a missing key or a value of another type all give null.
        this?.getSerializable("extra_destination_type", StartDestination::class.java)
    } else {
        @Suppress("DEPRECATION")
        this?.getSerializable("extra_destination_type") as? StartDestination
    }
}


// Turns off the open transition animation of the activity
internal fun Activity.disableTransition() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, 0, 0)
    } else {
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }
}


internal fun StartDestination.toBundle(): Bundle {
    return bundleOf("extra_destination_type" to this)
}
