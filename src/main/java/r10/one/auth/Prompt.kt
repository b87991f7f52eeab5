/*
 * Lists the prompt values, whose toString gives the wire string, so NONE prints "none";
 * ForceAccount has no constants.
 */
package r10.one.auth

/** The OpenID Connect prompt values; sent space-separated in the authorization request. */
enum class Prompt(private val value: String) {
    /** No login page: the authorization URL is requested directly and must redirect at once. */
    NONE("none");

    override fun toString(): String = value
}

/** Which account the login page must use; no caller of this tree asks for one. */
enum class ForceAccount
