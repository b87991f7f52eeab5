/*
 * Extends ObjectProvider without adding members, so it keeps get's contract.
 */
package hilt;

public interface ComponentProvider extends ObjectProvider {
}
