/*
 * Delivers a Coil ImageResult to a DrawableTarget unchanged: a success drawable goes to onSuccess
 * and an error drawable goes to onError. DeliveryFactory is the default Dispatchable.Factory.
 */
package image.dispatch

import coil.request.ErrorResult
import coil.request.ImageResult
import coil.request.SuccessResult

/**
 * Simply set the resultant drawable to a view,
 * or dispatch an error drawable.
 */
class ResultDelivery(private val target: DrawableTarget, private val result: ImageResult) : Dispatchable {

    override fun dispatch() {
        // Only SuccessResult and ErrorResult are matched, and the result's drawable is passed
        // through without wrapping.
        when (result) {
            is SuccessResult -> target.onSuccess(result.drawable)
            is ErrorResult -> target.onError(result.drawable)
        }
    }

    class DeliveryFactory : Dispatchable.Factory {
        override fun create(target: DrawableTarget, result: ImageResult): Dispatchable =
            ResultDelivery(target, result)

        /**
         * DeliveryFactory holds no state, so any two instances compare equal and share the class
         * hash, which keeps equals and hashCode consistent.
         */
        override fun equals(other: Any?): Boolean = other is DeliveryFactory
        override fun hashCode(): Int = javaClass.hashCode()
    }
}
