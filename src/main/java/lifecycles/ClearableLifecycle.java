/*
 * ViewModelFactories calls notifyCleared through a closeable when the owning view model is
 * cleared.
 */
package lifecycles;

import retained.RetainedLifecycle;

/**
 * A retained lifecycle that ends when its view model holder is cleared.
 */
public final class ClearableLifecycle implements RetainedLifecycle {

    public void notifyCleared() {
    }
}
