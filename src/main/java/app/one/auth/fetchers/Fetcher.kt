package app.one.auth.fetchers

import r10.one.auth.Session

/**
 * The contract which must be implemented by any artifact fetcher.
 * */
interface Fetcher<A> {
    val descriptor: Descriptor<A>

    /**
     * The fetchers here throw InvalidServerResponseError when the artifact is absent.
     */
    suspend fun fetch(session: Session): A
}
