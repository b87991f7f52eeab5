/*
 * Keeps two lambdas as singletons, each built once through b_2.c with its own integer key. Neither
 * emits content: each takes the composer.A() branch or brackets nothing between j_2.S and j_2.R,
 * both gated on j_2.J().
 */
package tv.tok.visselkobe.core.designsystem.component

import androidx.compose.foundation.layout.b0_2
import androidx.compose.runtime.h_2
import androidx.compose.runtime.j_2
import androidx.compose.runtime.internal.b_2

@Suppress("ktlint:standard:function-naming")
object ComposableSingletons {
  val lambda1: b0_2.(h_2?, Int) -> Unit = b_2.c(
   598064405, false, ) { _: b0_2, composer: h_2?, changed: Int ->
      if ((changed and 0x51) == 16 && composer!!.s()) {
        composer.A()
      } else {
        if(j_2.J()) j_2.S(598064405,
            changed, -1, "tv.tok.visselkobe.core.designsystem.component.ComposableSingletons${'$'}TopAppBarKt.lambda-1.<anonymous> (TopAppBar.kt:30)")
        if(j_2.J()) j_2.R()
      }
    } as (b0_2.(h_2?, Int) -> Unit)


  val lambda2: b0_2.(h_2?, Int) -> Unit = b_2.c(
    524099205, false, ) { _: b0_2, composer: h_2?, changed: Int ->
      if ((changed and 0x51) == 16 && composer!!.s()) {
        composer.A()
      } else {
        if(j_2.J()) j_2.S(524099205,
            changed, -1, "tv.tok.visselkobe.core.designsystem.component.ComposableSingletons${'$'}TopAppBarKt.lambda-2.<anonymous> (TopAppBar.kt:54)")
        if(j_2.J()) j_2.R()
      }
    } as (b0_2.(h_2?, Int) -> Unit)

}
