/*
 * Single-method interface returning the component of type T.
 */
package app.util.checks;

/**
 * An object that builds, once, the dependency component of an application, activity or fragment.
 */
public interface GeneratedComponentManager<T> {
    T generatedComponent();
}
