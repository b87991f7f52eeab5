/*
 * Declares a single no-argument get that yields an untyped Object.
 */
package hilt;

/**
 * Builds the object a SingletonLazy holds.
 */
public interface ObjectProvider {
    Object get();
}
