/*
 * Gives a fragment a lazily built component manager, a wrapped context and one-time injection. On
 * attach, ensureContext wraps the host context through FragmentComponentManager, then inject casts
 * the generated component to MatchAreaInjector and injects the MatchAreaFragment subclass.
 * getContext, the layout inflater and the default ViewModel factory all hand out wrapped versions,
 * so views and ViewModels created here see the component.
 */
package app.match;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import flags.FragmentContextFixFlag;
import lifecycle.ViewModelFactories;
import hilt.FragmentComponentManager;
import app.util.checks.GeneratedComponentManager;
import app.util.checks.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import fragments.BaseFragment;

abstract class ComponentFragment extends BaseFragment
  implements GeneratedComponentManager {

  /**
   * Guards only the first creation of componentManager.
   */
  private final Object componentLock = new Object();
  private boolean getContextFixDisabled;
  private ContextWrapper wrappedContext;

  private volatile FragmentComponentManager componentManager;

  /**
   * Builds the wrapper and reads the flag once; later calls keep both, even across a second
   * attach.
   */
  private void ensureContext() {
    if (wrappedContext == null) {
      wrappedContext =
          FragmentComponentManager.createContextWrapper(super.getContext(), this);
      getContextFixDisabled = FragmentContextFixFlag.isGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // Before attach, or after detach with the fix enabled, the base context is null and null is
    // returned; with the fix disabled the wrapper from an earlier attach is returned instead.
    if (super.getContext() == null && !getContextFixDisabled) {
      return null;
    }
    ensureContext();
    return wrappedContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return ViewModelFactories.createFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  public final FragmentComponentManager getComponentManager() {
    // Double-checked locking: the volatile read skips the lock once set, and the inner check stops
    // two threads that both saw null from creating two managers.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /** Creates a {@link FragmentComponentManager}. */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  /** Injects this fragment's dependencies, only the first time it is called. */
  protected void inject() {
    // Both onAttach overloads call this; the flag makes every later call a no-op.
    if (!injected) {
      injected = true;
      ((MatchAreaInjector) generatedComponent()).inject((MatchAreaFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  private boolean injected = false;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // The clone takes the component manager's wrapper as its context, so views inflated for this
    // fragment get the wrapped context.
    return inflater.cloneInContext(
        FragmentComponentManager.createInflaterWrapper(inflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Assert the context did not change.
    ContextWrapper wrappedActivity = wrappedContext;
    // Passes when nothing was wrapped yet or the wrapped context unwraps to this same activity.
    Preconditions.checkState(
        wrappedActivity == null
            || FragmentComponentManager.unwrapActivity(wrappedActivity) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

    ensureContext();
    inject();
  }
}
