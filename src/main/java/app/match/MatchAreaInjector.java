/*
 * Contract the generated component is cast to, so ComponentFragment.inject can fill a
 * MatchAreaFragment.
 */
package app.match;

public interface MatchAreaInjector {
    void inject(MatchAreaFragment fragment);
}
