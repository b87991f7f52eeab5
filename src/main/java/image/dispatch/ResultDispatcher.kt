package image.dispatch

import coil.request.ErrorResult
import coil.request.ImageResult
import coil.request.SuccessResult
import coil.drawable.CrossfadeDrawable

/**
 * Wrap the result drawable in a [CrossfadeDrawable] and dispatch it to the target,
 * either as a success or as an error drawable.
 */
class ResultDispatcher : Dispatchable {

    var sampleSize = 0
        private set
    var crossfade = false
        private set

    private lateinit var target: DrawableTarget
    private lateinit var result: ImageResult

    override fun dispatch() {
        // A lateinit var property can't be smart-cast, so the local val lets the SuccessResult
        // check and the when branches see the subtype.
        val result = result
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
