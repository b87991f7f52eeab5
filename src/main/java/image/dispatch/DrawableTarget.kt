/*
 * Extends Coil's Target so that the drawable already shown can be read back.
 */
package image.dispatch

import android.graphics.drawable.Drawable
import coil.target.Target

interface DrawableTarget : Target {

    /**
     * The target's current drawable, or null; ResultDispatcher crossfades from it.
     */
    fun getDrawable(): Drawable?
}
