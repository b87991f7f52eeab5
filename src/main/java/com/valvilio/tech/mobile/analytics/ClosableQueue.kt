package com.valvilio.tech.mobile.analytics

/**
 * Implementations decide what take, drop and enqueue do once closeQueue has run.
 */
internal interface ClosableQueue<T> {
    //Add objects to the queue.
    fun enqueue(data: T)

    // Take objects from the queue
    fun take(max: Int): Collection<T>

    //Take all objects from queue.
    fun takeAll(): Collection<T>

    // Drop objects from the queue
    fun drop(max: Int): Boolean

    //Return the size of the queue.
    fun size(): Int

    //Close the queue.
    fun closeQueue()
}
