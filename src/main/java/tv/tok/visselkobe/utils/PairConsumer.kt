/*
 * Declares a two-argument callback that Java and Kotlin code can both implement.
 */
package tv.tok.visselkobe.utils

interface PairConsumer<T1, T2>{
    fun invoke(t1: T1, t2: T2)
}
