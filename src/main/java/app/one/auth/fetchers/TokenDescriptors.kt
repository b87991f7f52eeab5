/*
 * Creates token descriptors as data-class values that hold a unique name, a label, an audience set
 * and a purpose, so descriptors with equal fields are equal.
 */
package app.one.auth.fetchers

private data class TokenDescriptorImpl(
        val uniqueName: String,
        override val humanizedName: String,
        val audiences: Set<String>,
        val purpose: TokenPurpose) : TokenDescriptor

fun createTokenDescriptor(uniqueName: String, humanizedName: String, audiences: Set<String>, purpose: TokenPurpose): TokenDescriptor {
    return TokenDescriptorImpl(uniqueName, humanizedName, audiences, purpose)
}
