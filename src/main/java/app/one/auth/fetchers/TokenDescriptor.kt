/*
 * Narrows the generic descriptor type to descriptors of Token artifacts.
 */
package app.one.auth.fetchers

import r10.one.auth.Token

interface TokenDescriptor : Descriptor<Token>
