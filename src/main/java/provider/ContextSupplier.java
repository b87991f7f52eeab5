package provider;

/**
 * Marker implemented by the graph's static provider factories.
 */
public interface ContextSupplier {
}
