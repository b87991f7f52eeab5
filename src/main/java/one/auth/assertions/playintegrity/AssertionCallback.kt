/*
 * Callback that receives a client assertion, or null when none was produced.
 */
package one.auth.assertions.playintegrity

import r10.one.auth.ClientAssertion

interface AssertionCallback {
    fun onAssertion(data: ClientAssertion?)
}
