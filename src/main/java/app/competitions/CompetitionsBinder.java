/*
 * Contract for an object that takes a CompetitionsFragment and populates it.
 */
package app.competitions;

public interface CompetitionsBinder {
    void bind(CompetitionsFragment target);
}
