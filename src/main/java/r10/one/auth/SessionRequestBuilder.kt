/*
 * Holds session settings in nullable fields and turns them into a SessionRequest in build, while
 * configure sets the client assertion provider by running a block on a fresh nested builder.
 */
package r10.one.auth

import r10.one.auth.idtoken.IDToken

public class SessionRequestBuilder @PublishedApi internal constructor() {
  private var clientAssertionProvider: ClientAssertionProvider? = null


  private var clientAssertion: ClientAssertion? = null

  private var scopes: Set<String>? = null

  private var loginHint: String? = null

  private var idToken: String? = null

  private var idTokenHint: String? = null

  private var prompts: Set<String>? = null

  private var credential: LegacyCredential? = null



  /**
   * A non-null idTokenHint wins over idToken, and the chosen string is wrapped in IDToken, or null
   * if both are null.
   */
  @PublishedApi
  internal fun build(): SessionRequest = SessionRequest(
    clientAssertion = clientAssertion,
    clientAssertionProvider = clientAssertionProvider,
    scope = scopes,
    preferredAccount = loginHint,
    legacyCredential = credential,
    idToken = (idTokenHint ?: idToken)?.let { IDToken(it) },
  )
  
  public fun configure(block: ClientAssertionProviderBuilder.() -> Unit) {
    val builder = ClientAssertionProviderBuilder()
    builder.block()
    // Calling configure again replaces the provider built earlier.
    this.clientAssertionProvider = builder.build()
    
  }

}
