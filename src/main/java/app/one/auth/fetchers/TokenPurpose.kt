/*
 * Two token kinds a fetcher can be asked to produce.
 */
package app.one.auth.fetchers

/** What a fetched token is for: an exchange token, or an access token bought with one. */
enum class TokenPurpose {
    EXCHANGE,
    ACCESS,
}
