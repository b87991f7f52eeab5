/*
 * Holds one reusable composable lambda under a fixed integer key, for use as a lazy-list item.
 * When run, it either skips its group or emits one element through f0_2.a, passing a modifier that
 * SizeKt.i builds from 40f. Trace events wrap that call only while tracing is active.
 */
package tv.tok.visselkobe.feature.settings.screen.settings

import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.f0_2
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

/** Stable composable lambdas for the settings screen. */
internal object ComposableSingletonsSettingsScreenKt {
  /**
   * The result of composableLambdaInstance is cast to a three-argument function type, and that
   * cast is unchecked at runtime, hence the suppression.
   */
  @Suppress("UNCHECKED_CAST")
  val itemLambda: (LazyItemScope, Composer, Int) -> Unit =
      composableLambdaInstance(
          816514308,
          false,
          { item: LazyItemScope, composer: Composer, changed: Int ->
            if ((changed and 81) == 16 && composer.skipping) {
              composer.skipToGroupEnd()
            } else {
              // traceEventStart and traceEventEnd must pair, so both are guarded by the same
              // tracing check.
              if (isTraceInProgress()) {
                traceEventStart(
                    816514308,
                    changed,
                    -1,
                    "tv.tok.visselkobe.feature.settings.screen.settings.ComposableSingletons\$SettingsScreenKt.lambda-1.<anonymous> (SettingsScreen.kt:70)")
              }
              f0_2.a(SizeKt.i(Modifier, S.h_2.g(40f)), composer, 6)
              if (isTraceInProgress()) {
                traceEventEnd()
              }
            }
          })
          as (LazyItemScope, Composer, Int) -> Unit
}
