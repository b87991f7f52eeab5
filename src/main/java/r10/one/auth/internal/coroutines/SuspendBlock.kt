package r10.one.auth.internal.coroutines

/**
 * A function block (or region) that suspends until it produces a result.
 *
 * @param T the type of the result that the block produces
 */
internal fun interface SuspendBlock <out T>{
    /**
     * Invoke the suspend function block.
     *
     * @return the produced result.
     */
    suspend operator fun invoke(): T

    suspend fun awaitValue(): T = invoke()
}
