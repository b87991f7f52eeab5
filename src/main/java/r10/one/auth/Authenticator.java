/*
 * Declares an empty final class that has no members or behavior.
 */
package r10.one.auth;

public final class Authenticator {
}
