/*
 * Base for HomeFragment that connects it to a dependency-injection component. It builds a
 * FragmentComponentManager lazily, wraps the host context once, and injects members on the first
 * attach through FragmentInjector. Both onAttach overloads run ensureContext before injectOnce, so
 * the wrapper exists before injection. getContext and the layout inflater hand out the wrapped
 * context instead of the raw one.
 */
package tv.tok.visselkobe.ui.fragments.home;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import fragments.BaseFragment;
import flags.FragmentContextFixFlag;
import lifecycle.ViewModelFactories;
import dagger.hilt.internal.UnsafeCasts;
import hilt.FragmentComponentManager;
import app.util.checks.GeneratedComponentManager;
import app.util.checks.Preconditions;

/**
 * The injection step casts to HomeFragment, so the object UnsafeCasts.unsafeCast returns must be a HomeFragment or
 * injection fails.
 */
abstract class HiltBaseFragment extends BaseFragment implements GeneratedComponentManager {
    private ContextWrapper contextWrapper;
    private boolean getContextFixDisabled;
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;
    /**
     * Builds the wrapper only once and reads the fix flag at the same moment. Later calls keep
     * that first wrapper even if the base context changes.
     */
    private void ensureContext() {
        if (contextWrapper == null) {
          contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
          getContextFixDisabled = FragmentContextFixFlag.isGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // Returns null only when there is no base context and getContextFixDisabled is false.
        if (super.getContext() == null && !getContextFixDisabled) {
          return null;
        }
        ensureContext();
        return contextWrapper;
    }
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the superclass factory, so view models requested through this fragment pass
        // through ViewModelFactories.
        return ViewModelFactories.createFactory(this, super.getDefaultViewModelProviderFactory());
    }
    /** Lazily creates the component manager, guarded by a double-checked lock. */
    public final FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
          synchronized (componentLock) {
            if (componentManager == null) {
              componentManager = createComponentManager();
            }
          }
        }
        return componentManager;
    }
    /** Creates a new component manager instance. */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }
    /** Injects this fragment's members on the first attach only. */
    protected void injectOnce() {
        if (!injected) {
          // The flag is set before inject runs. A later attach through either onAttach overload
          // therefore skips injection, even if this call throws.
          injected = true;
          ((FragmentInjector) generatedComponent()).inject((HomeFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContext();
        injectOnce();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater superInflater = super.onGetLayoutInflater(savedInstanceState);
        // The clone's context is the component wrapper, so views inflated with this inflater see
        // that wrapper rather than the plain host context.
        return superInflater.cloneInContext(
            FragmentComponentManager.createInflaterWrapper(superInflater, this));
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A retained fragment must not be attached to a different activity
        ContextWrapper wrappedActivity = this.contextWrapper;
        Preconditions.checkState(
            wrappedActivity == null
                || FragmentComponentManager.unwrapActivity(wrappedActivity) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments"
                + " should not be retained.");
        ensureContext();
        injectOnce();
    }
}
