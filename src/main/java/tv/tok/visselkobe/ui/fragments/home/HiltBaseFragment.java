package tv.tok.visselkobe.ui.fragments.home;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import fragments.BaseFragment;
import hilt.f_2;
import app.util.checks.b_2;
import app.util.checks.c_2;
import app.util.checks.d_2;

/**
 * The injection step casts to HomeFragment, so the object d_2.a returns must be a HomeFragment or
 * injection fails.
 */
abstract class HiltBaseFragment extends BaseFragment implements b_2 {
    private ContextWrapper contextWrapper;
    private boolean contextReady;
    /**
     * Volatile is required by the double-checked lock, so other threads see a fully built manager.
     */
    private volatile f_2 componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;
    /**
     * Builds the wrapper only once. Later attaches keep the first wrapper.
     */
    private void ensureContext() {
        if (contextWrapper == null) {
          contextWrapper = f_2.c(super.getContext(), this);
          contextReady = i1.a_2.a(super.getContext());
        }
    }

    @Override
    public final Object b() {
        return getComponentManager().b();
    }

    @Override
    public Context getContext() {
        // Returns null only when there is no base context and contextReady is false.
        if (super.getContext() == null && !contextReady) {
          return null;
        }
        ensureContext();
        return contextWrapper;
    }
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return l1.a_2.b(this, super.getDefaultViewModelProviderFactory());
    }
    /** Lazily creates the component manager, guarded by a double-checked lock. */
    public final f_2 getComponentManager() {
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
    protected f_2 createComponentManager() {
        return new f_2(this);
    }
    /** Injects this fragment's members on the first attach only. */
    protected void injectOnce() {
        // Both onAttach overloads call this. The flag keeps members from being injected twice.
        if (!injected) {
          injected = true;
          ((FragmentInjector) b()).inject((HomeFragment) d_2.a(this));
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
        return superInflater.cloneInContext(
            f_2.d(superInflater, this));
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A retained fragment must not be attached to a different activity
        ContextWrapper wrappedActivity = this.contextWrapper;
        // On first attach the wrapper is still null, so the check passes. Any later attach must
        // carry the same activity.
        c_2.c(
            wrappedActivity == null
                || f_2.e(wrappedActivity) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments"
                + " should not be retained.");
        ensureContext();
        injectOnce();
    }
}
