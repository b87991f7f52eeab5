/*
 * Fills the receiver in place with SecureRandom bytes and returns that same array.
 */
package one.auth.internal

import java.security.SecureRandom

internal fun ByteArray.fillRandom(): ByteArray = apply { SecureRandom().nextBytes(this) }
