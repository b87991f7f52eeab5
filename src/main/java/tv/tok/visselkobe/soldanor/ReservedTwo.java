/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package tv.tok.visselkobe.soldanor;

public final class ReservedTwo {
}
