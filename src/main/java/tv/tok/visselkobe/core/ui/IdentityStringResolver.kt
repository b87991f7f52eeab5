package tv.tok.visselkobe.core.ui

/**
 * Returns every key unchanged, like the mapper when no map is loaded.
 */
object IdentityStringResolver : StringResolver {
    override fun get(key: String): String = key

    /** The instance as Java callers name it. */
    @JvmField val Instance: StringResolver = this
}
