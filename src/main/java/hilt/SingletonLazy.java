/*
 * Caches the first non-null result of the ObjectProvider with double-checked locking. Once it is
 * set, calls return it without locking; a null result makes the next call ask the provider again.
 */
package hilt;

import app.util.checks.GeneratedComponentManager;

public final class SingletonLazy implements GeneratedComponentManager<Object> {

  private final Object lock = new Object();
  private final ObjectProvider provider;
  private volatile Object component;

  public SingletonLazy(ObjectProvider provider) {
    super();
    this.provider = provider;
  }

  @Override
  public Object generatedComponent() {
    if (component == null) {
      synchronized(lock) {
        if (component == null) {
          component = provider.get();
        }

      }
    }

    return component;
  }
}
