package image.dispatch

import coil.request.ErrorResult
import coil.request.ImageResult
import coil.request.SuccessResult
import coil.drawable.CrossfadeDrawable

/**
 * Wrap the result drawable in a [CrossfadeDrawable] and dispatch it to the target,
 * either as a success or as an error drawable.
 */
class ResultDispatcher(
    private val target: DrawableTarget,
    private val result: ImageResult,
    sampleSize: Int,
    crossfade: Boolean
) : Dispatchable {

    // The crossfade's duration in milliseconds; CrossfadeDrawable needs it above 0.
    var sampleSize = sampleSize
        private set
    var crossfade = crossfade
        private set

    override fun dispatch() {
        val drawable = CrossfadeDrawable(
            target.getDrawable(),
            result.drawable,
            result.request.scale,
            sampleSize,
            if (result is SuccessResult && result.isPlaceholderCached) false else true,
            crossfade
        )
        // Only the two ImageResult subtypes are handled, and both get the same wrapped drawable.
        when (result) {
            is SuccessResult -> target.onSuccess(drawable)
            is ErrorResult -> target.onError(drawable)
        }
    }

}
