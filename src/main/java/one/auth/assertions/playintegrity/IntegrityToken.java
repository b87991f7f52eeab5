/*
 * Declares an empty final class with no members and no behavior.
 */
package one.auth.assertions.playintegrity;

public final class IntegrityToken {
}
