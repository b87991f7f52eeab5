/*
 * Gives a Fragment a Context whose layout inflater is a clone bound to this wrapper, and drops its
 * references when the fragment's lifecycle reaches ON_DESTROY. Both constructors register the
 * lifecycle observer. The inflater-based constructor seeds cachedInflater, so the base context is
 * never asked for an inflater.
 */
package hilt;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.util.checks.Preconditions;

public final class FragmentContextWrapper extends ContextWrapper {

  private LayoutInflater inflater;
  private final LifecycleEventObserver lifecycleObserver = new LifecycleEventObserver() {
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
      if(event == Lifecycle.Event.ON_DESTROY) {
        // Clearing these releases the destroyed fragment and its inflaters; a later inflater
        // request builds a fresh clone.
        fragment = null;
        cachedInflater = null;
        inflater = null;
      }
    }
  };
  private LayoutInflater cachedInflater;
  private Fragment fragment;

  FragmentContextWrapper(Context context, Fragment fragment) {
    super(Preconditions.requireNonNull(context));
    cachedInflater = null;
    this.fragment = Preconditions.requireNonNull(fragment);
    this.fragment.getLifecycle().addObserver(this.lifecycleObserver);
  }

  @Override
  public Object getSystemService(String name) {
    // Only inflater lookups are intercepted. The clone is made against this wrapper, so inflated
    // views get this context, and it is reused until destroy clears it.
    if("layout_inflater".equals(name)) {
      if(inflater == null) {
        if(cachedInflater == null) {
          cachedInflater = (LayoutInflater)getBaseContext().getSystemService("layout_inflater");
        }
        inflater = cachedInflater.cloneInContext(this);
      }
      return inflater;
    }
    return getBaseContext().getSystemService(name);
  }

  FragmentContextWrapper(LayoutInflater baseInflater, Fragment fragment) {
    super(Preconditions.requireNonNull(Preconditions.requireNonNull(baseInflater).getContext()));
    cachedInflater = baseInflater;
    this.fragment = Preconditions.requireNonNull(fragment);
    this.fragment.getLifecycle().addObserver(lifecycleObserver);
  }
}
