/*
 * Casts a component, or the component that a generated manager builds, to the requested
 * entry-point interface; when the object does not implement that interface, Class.cast throws
 * ClassCastException.
 */
package entrypoints;

import app.util.checks.GeneratedComponentManager;

/**
 * Gives an entry point of a component, or of the component a manager (application, activity,
 * fragment) builds.
 */
public final class EntryPointResolver {

    private EntryPointResolver() {
    }

    public static <T> T get(Object component, Class<T> entryPoint) {
        if (component instanceof GeneratedComponentManager) {
            return entryPoint.cast(((GeneratedComponentManager<?>) component).generatedComponent());
        }
        return entryPoint.cast(component);
    }
}
