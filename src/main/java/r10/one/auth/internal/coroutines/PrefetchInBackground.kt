package r10.one.auth.internal.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Starts awaiting this value in [coroutineScope] without waiting for it, and returns this awaitable. */
internal fun <T> SuspendBlock<T>.prefetchInBackground(coroutineScope: CoroutineScope): SuspendBlock<T> {
  // The result is dropped here and callers still await it themselves. An exception from this
  // launch goes to coroutineScope like any other child failure.
  coroutineScope.launch {
    this@prefetchInBackground.awaitValue()
  }
  return this
}
