package app.util.checks;

/**
 * Marks the generated component implementations.
 */
public interface InjectionMarker {
}
