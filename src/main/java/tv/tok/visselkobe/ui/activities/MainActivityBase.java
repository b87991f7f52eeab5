/*
 * Injects this activity's dependencies once its Context becomes available, through a context
 * listener registered in the constructor. getComponentManager lazily builds a single
 * HiltActivityComponentManager. inject takes its generated component, casts it to
 * MainActivityInjector and calls injectInto with this activity.
 */
package tv.tok.visselkobe.ui.activities;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import lifecycle.ViewModelFactories;
import hilt.HiltActivityComponentManager;
import app.util.checks.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class MainActivityBase extends BaseActivity implements GeneratedComponentManager<Object> {
    private volatile HiltActivityComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected;

    MainActivityBase() {
        injected = false;
        setupInjection();
    }

    private void setupInjection() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) { inject(); }
        });
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Delegates to ViewModelFactories.createFactory, passing this activity and the factory the
        // superclass would have used.
        return ViewModelFactories.createFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * The volatile field plus the second null check under the lock ensure only one manager is ever
     * created and published.
     */
    public final HiltActivityComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected HiltActivityComponentManager createComponentManager() {
        return new HiltActivityComponentManager(this);
    }

    /**
     * The flag is set first and is never reset, so repeated context callbacks inject only once.
     */
    protected void inject() {
        if (!injected) {
            injected = true;
            ((MainActivityInjector) generatedComponent()).injectInto(UnsafeCasts.unsafeCast(this));
        }
    }
}
