/*
 * Provides a fixed default session lifetime, a factory that configures a builder and builds a
 * client, and a keyed identifier derived from selected ID token claims.
 */
package r10.one.auth

import android.content.Context
import androidx.fragment.app.FragmentActivity
import encoding.toUrlSafeBase64
import r10.one.auth.idtoken.IDToken
import r10.one.auth.idtoken.StandardClaim
import one.auth.internal.HmacSha512
import java.security.Key
import java.util.concurrent.TimeUnit

/**
 *  Default session lifetime
 */
fun defaultLifetimeSeconds(activity: FragmentActivity): Long
    = TimeUnit.DAYS.toSeconds(365)

/**
 *  Build a client
 */
inline fun createClient(
    context: Context,
    block: DefaultClientBuilder.()->Unit
): SessionClient =
    DefaultClientBuilder()
    .apply(block)
    .build(context)

internal fun IDToken.identifier(
    claims: Set<StandardClaim>,
    metadataKey: Key,
): String {
    // Claims are joined in set iteration order as claim:value, so a different order yields a
    // different identifier; as? binds tighter than +, so a missing or non-string value is rendered
    // as null.
    val message = "[${claims.joinToString(",") {
            "$it:" + payload[it.toString()] as? String
    }}]"
    return HmacSha512(metadataKey)
        .sign(message.toByteArray())
        .toUrlSafeBase64()
}
