/*
 * Declares a one-argument callback; FlowInJavaUtil uses it to receive each flow value.
 */
package tv.tok.visselkobe.utils

interface ValueConsumer<T>{
    fun invoke(t: T)
}
