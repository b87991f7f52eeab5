/*
 * Maps a source awaitable's value with mapper and caches the mapped value in c. The first calls to
 * finish may each run mapper, but compareAndSet keeps only the first stored value.
 */
package r10.one.auth.internal.coroutines

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

private class MappedAwaitable<T, U>(
  private var source: SuspendBlock<T>,
  private var mapper: (T) -> U,
) : SuspendBlock<U> {
  // Field name is looked up by cachedResultUpdater.
  @Volatile
  private var c: U? = null

  override suspend fun invoke(): U {
    val localResult = c
    // A null mapped value is never cached, so mapper runs again on every call.
    if (localResult != null) return localResult

    val mappedValue = mapper(source.awaitValue())
    cachedResultUpdater.compareAndSet(this, null, mappedValue)
    return mappedValue
  }

  private companion object {
    val cachedResultUpdater: AtomicReferenceFieldUpdater<MappedAwaitable<*, *>, Any?> =
      AtomicReferenceFieldUpdater.newUpdater(
        MappedAwaitable::class.java,
        Any::class.java,
        "c",
      )
  }
}
