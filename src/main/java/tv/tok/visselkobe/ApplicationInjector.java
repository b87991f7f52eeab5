/*
 * Contract for filling a MainApplication's dependencies from a component.
 */
package tv.tok.visselkobe;

public interface ApplicationInjector {
    void inject(MainApplication application);
}
