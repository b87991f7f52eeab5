/*
 * Narrows the generic descriptor type to descriptors of Cookie artifacts.
 */
package app.one.auth.fetchers

import r10.one.auth.Cookie

interface CookieDescriptor : Descriptor<Cookie>
