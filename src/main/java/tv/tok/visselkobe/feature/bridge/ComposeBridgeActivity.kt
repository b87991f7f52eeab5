/*
 * Hosts a Compose navigation host in an activity whose first screen comes from the launching
 * intent's extras. createIntent writes a StartDestination into the extras, and onCreate reads it
 * back to pick the screen, inside the app theme and background. The nav host's finish callback
 * sets a result only when it gets a non-null code, then closes the activity.
 */
package tv.tok.visselkobe.feature.bridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import tv.tok.visselkobe.core.designsystem.theme.VisselBackground
import tv.tok.visselkobe.core.designsystem.theme.VisselKobeTheme

class ComposeBridgeActivity : BaseComposeBridgeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            VisselKobeTheme {
                VisselBackground {
                    // When the extra is missing or unreadable, no nav host is composed and the
                    // content stays empty.
                    intent.startDestination?.let { startDestination ->
                        VisselNavHost(
                            startDestination = startDestination,
                            finish = { resultCode, data ->
                                resultCode?.let { setResult(it, data) }
                                finish()
                            }
                        )
                    }
                }
            }
        }
    }

    companion object {
        private val Intent.startDestination: StartDestination?
            get() = extras?.getStartDestination()

        fun createIntent(context: Context, startDestination: StartDestination): Intent =
            Intent(context, ComposeBridgeActivity::class.java).putExtras(startDestination.toBundle())

        @JvmStatic
        fun Activity.openLibraries() {
            startActivity(createIntent(this, StartDestination.Libraries))
            // Runs right after startActivity so this launch opens without an animation.
            disableTransition()
        }

        @JvmStatic
        fun Activity.openSettings() {
            startActivity(createIntent(this, StartDestination.Settings))
            disableTransition()
        }
    }
}
