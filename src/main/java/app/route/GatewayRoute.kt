/*
 * Singleton route key whose string form is always the text Gateway.
 */
package app.route

data object GatewayRoute {
    override fun toString(): String = "Gateway"
}
