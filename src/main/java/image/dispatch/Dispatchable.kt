package image.dispatch

import coil.request.ImageResult

interface Dispatchable {

    /**
     * Dispatch a drawable to the given target
     */
    fun dispatch()

    /**
     * Create a Dispatchable
     */
    interface Factory {

        // @JvmField exposes the default as a plain static field to Java callers.
        companion object {
            /** Default factory, delivering the result drawable as it is. */
            @JvmField
            val factory: Factory = ResultDelivery.DeliveryFactory()
        }

        fun create(target: DrawableTarget, result: ImageResult): Dispatchable
    }
}
