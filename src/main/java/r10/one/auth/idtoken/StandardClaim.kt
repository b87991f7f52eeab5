/*
 * Maps each claim to its short name; for example, SUBJECT.toString() gives "sub".
 */
package r10.one.auth.idtoken

/** ID token claims; toString gives the claim's name in the token. */
enum class StandardClaim(private val claim: String) {
    ISSUER("iss"),
    SUBJECT("sub"),
    AUDIENCE("aud"),
    ISSUED_AT("iat");

    override fun toString(): String = claim
}
