package transform

import android.graphics.Bitmap

import coil.size.Size

/**
 * A custom bitmap transformation.
 */
interface ImageTransformation {

    /** Apply the transformation to [input] and return the output. */
    suspend fun transform(input: Bitmap, size: Size): Bitmap?

    /**
     * Return a String that uniquely identifies the transformation.
     */
    fun key(): String
}
