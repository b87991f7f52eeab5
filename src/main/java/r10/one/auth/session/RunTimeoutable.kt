/*
 * Runs the block with this scope as receiver and returns its result.
 */
package r10.one.auth.session

import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.runTimeoutable(block: suspend CoroutineScope.() -> Any) =
    block()
