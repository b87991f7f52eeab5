package r10.one.auth.internal.coroutines

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.onClosed

/**
 * Merges items of this [ReceiveChannel] with [compress] while more of them are already waiting.
 * When no further item is ready, the merged value is offered downstream; once the next item
 * arrives, that offer gets [timeoutBeforeCancellingCurrent] to finish before it is cancelled and
 * the new item is merged in.
 */
internal fun <T> ReceiveChannel<T>.compress(
  coroutineScope: CoroutineScope,
  timeoutBeforeCancellingCurrent: Duration = 50.milliseconds,
  compress: (acc: T, next: T) -> T,
): ReceiveChannel<T> {
  // A rendezvous channel, so a send finishes only when a downstream receiver takes the value.
  val resultChannel: Channel<T> = Channel()

  coroutineScope.launch {
    fun closeAndCancel(cause: Throwable?) {
      resultChannel.close(cause)
      cancel()
    }

    // Suspends until the first item arrives. Input closed before any item closes the result with
    // the same cause.
    var lastUnusedInputChannelResult = this@compress.receiveCatching()
    lastUnusedInputChannelResult.onClosed { closeAndCancel(it) }
    var mostRecentOutputValue = lastUnusedInputChannelResult.getOrThrow()

    while (true) {
      lastUnusedInputChannelResult = this@compress.tryReceive()
      lastUnusedInputChannelResult.onClosed { closeAndCancel(it) }
      val newArrival = lastUnusedInputChannelResult.getOrNull()

      if (newArrival == null) {
        val valueToSend = mostRecentOutputValue
        // The send runs in its own child coroutine so the loop can keep receiving input while
        // downstream is slow.
        val sendJob = launch { resultChannel.send(valueToSend) }
        lastUnusedInputChannelResult = this@compress.receiveCatching()
        lastUnusedInputChannelResult.onClosed { closeAndCancel(it) }
        val nextCompressableValue = lastUnusedInputChannelResult.getOrThrow()

        withTimeoutOrNull(timeoutBeforeCancellingCurrent) { sendJob.join() }
        sendJob.cancel()

        // For example, if b and c arrive after a is offered, a has up to the timeout to be
        // received, then the value becomes compress(compress(a, b), c).
        mostRecentOutputValue = compress(mostRecentOutputValue, nextCompressableValue)
      } else {
        // Items already queued are folded in without any send in between.
        mostRecentOutputValue = compress(mostRecentOutputValue, newArrival)
      }
    }
  }

  return resultChannel
}
