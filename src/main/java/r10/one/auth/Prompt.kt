package r10.one.auth

/** The OpenID Connect prompt values; sent space-separated in the authorization request. */
enum class Prompt(private val value: String) {
    NONE("none"),
    LOGIN("login"),
    CONSENT("consent"),
    SELECT_ACCOUNT("select_account");

    override fun toString(): String = value
}

/** Which account the login page must use. */
enum class ForceAccount(internal val value: String) {
    CURRENT("current"),
    NEW("new");

    override fun toString(): String = value
}
