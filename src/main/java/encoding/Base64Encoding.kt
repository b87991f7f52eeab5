package encoding

import java.util.Base64

/** URL-safe Base64 without padding. */
fun ByteArray.toUrlSafeBase64(): String = Base64.getUrlEncoder().withoutPadding().encodeToString(this)
