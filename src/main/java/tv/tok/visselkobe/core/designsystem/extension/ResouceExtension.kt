/*
 * Lets a subtree of Compose UI read strings in a chosen locale rather than the device locale.
 * ProvideLocalResource builds locale-specific Resources through rememberApplicationResource and
 * publishes them through a static composition local. stringResources reads that local and falls
 * back to the context's own resources when nothing was provided.
 */
package tv.tok.visselkobe.core.designsystem.extension

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.LocaleList
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import java.util.Locale

private val LocalResource = staticCompositionLocalOf<Resources?> { null }

@Composable
fun ProvideLocalResource(locale: Locale, content: @Composable () -> Unit) {
    // key(locale) restarts this subtree when the locale changes, so the remembered Resources and
    // the content state are rebuilt.
    key(locale) {
        val resources = rememberApplicationResource(locale = locale)
        CompositionLocalProvider(LocalResource provides resources) {
            content()
        }
    }
}

fun getLocalResource(): ProvidableCompositionLocal<Resources?> = LocalResource

@Composable
fun rememberApplicationResource(
    context: Context = LocalContext.current,
    configuration: Configuration = LocalConfiguration.current,
    locale: Locale,
): Resources {
    return remember(locale) {
        // The configuration from LocalConfiguration is changed in place before a new context is
        // created from it.
        configuration.setLocales(LocaleList(locale))
        context.createConfigurationContext(configuration).resources
    }
}

@Composable
fun stringResources(
    resources: Resources = getLocalResource().current ?: LocalContext.current.resources,
    @StringRes id: Int,
    vararg args: Any,
): String {
    return resources.getString(id, *args)
}
