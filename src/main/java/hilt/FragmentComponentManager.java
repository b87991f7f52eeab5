/*
 * Lazily builds and caches one injection component for a Fragment, using a builder taken from the
 * host Activity's entry point. generatedComponent uses double-checked locking on a volatile field,
 * so concurrent callers share a single built component. createComponent requires the fragment to
 * be attached to a host that is itself a GeneratedComponentManager. Static helpers wrap a Context
 * or LayoutInflater in a FragmentContextWrapper, and unwrapActivity strips ContextWrapper layers.
 */
package hilt;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;

import builders.FragmentComponentBuilder;
import app.util.checks.GeneratedComponentManager;
import app.util.checks.Preconditions;
import entrypoints.EntryPointResolver;

public class FragmentComponentManager implements GeneratedComponentManager<Object> {

  private final Object lock = new Object();
  private final Fragment fragment;

  private volatile Object component;

  public FragmentComponentManager(Fragment fragment) {
    super();
    this.fragment = fragment;
  }

  private Object createComponent() {
    // getHost() is null before attach, so this fails fast with a clear message instead of a later
    // NullPointerException.
    Preconditions.checkNotNull(this.fragment.getHost(), "Hilt Fragments must be attached before creating the component.");
    Preconditions.checkState(this.fragment.getHost() instanceof GeneratedComponentManager, "Hilt Fragments must be attached to an @AndroidEntryPoint Activity. Found: %s", this.fragment.getHost().getClass());
    // The subclass hook runs before the builder lookup, so overrides see the fragment before its
    // component exists.
    this.onFragmentAttached(this.fragment);
    FragmentComponentBuilderEntryPoint entryPoint = EntryPointResolver.get(this.fragment.getHost(), FragmentComponentBuilderEntryPoint.class);
    FragmentComponentBuilder fragmentComponentBuilder = entryPoint.getBuilder();
    return fragmentComponentBuilder.fragment(this.fragment).build();
  }

  public static ContextWrapper createContextWrapper(Context context, Fragment fragment) {
    return new FragmentContextWrapper(context, fragment);
  }

  public static ContextWrapper createInflaterWrapper(LayoutInflater inflater, Fragment fragment) {
    return new FragmentContextWrapper(inflater, fragment);
  }

  // Walks down the wrapper chain until an Activity or a non-wrapper context is reached.
  public static final Context unwrapActivity(Context context) {
    // An Activity is itself a ContextWrapper, so the Activity test stops the loop there; a null
    // context ends the loop and is returned as is.
    while (context instanceof ContextWrapper && !(context instanceof Activity)) {
      context = ((ContextWrapper)context).getBaseContext();
    }

    return context;
  }

  protected void onFragmentAttached(Fragment fragment) {
  }

  @Override
  public Object generatedComponent() {
    if (component == null) {
      synchronized(lock) {
        // The second check inside the lock stops a thread that waited on the lock from building a
        // second component.
        if (component == null) {
          component = createComponent();
        }
      }
    }
    return component;
  }

  public interface FragmentComponentBuilderEntryPoint {
    FragmentComponentBuilder getBuilder();
  }
}
