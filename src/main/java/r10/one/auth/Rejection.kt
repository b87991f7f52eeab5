/*
 * Lists a rejection's requirements; RejectionSerializer handles serialization, not generated code.
 */
package r10.one.auth

import kotlinx.serialization.Serializable

@Serializable(with = RejectionSerializer::class)
class Rejection(
    val requires: List<Require>? = null
)
