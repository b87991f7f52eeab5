/*
 * Contract for filling a ComposeBridgeActivity's injected dependencies.
 */
package tv.tok.visselkobe.feature.bridge;

public interface ComposeBridgeInjector {
  void inject(ComposeBridgeActivity composeBridgeActivity);
}
