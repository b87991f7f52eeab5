/*
 * Lazily builds and caches an Activity's component with double-checked locking on a volatile
 * field. The builder comes from the retained component held by the HiltViewModelComponentManager
 * created in the constructor. createComponent first requires the Application to be a
 * GeneratedComponentManager.
 */
package hilt;

import android.app.Activity;
import android.app.Application;

import androidx.activity.ComponentActivity;

import builders.ActivityComponentBuilder;
import app.util.checks.GeneratedComponentManager;
import entrypoints.EntryPointResolver;
import tv.tok.visselkobe.BaseCoordinator;

public class HiltActivityComponentManager implements GeneratedComponentManager<Object> {

  private final Object lock = new Object();

  private final GeneratedComponentManager<BaseCoordinator> factory;
  private volatile Object component;
  protected final Activity activity;

  protected Object createComponent() {
    if (!(activity.getApplication() instanceof GeneratedComponentManager)) {
      // The message differs when the Application is the plain framework class, which points to a
      // missing manifest entry, from when it is some other class without a component.
      throw new IllegalStateException(new StringBuilder().append("Hilt Activity must be attached to an @HiltAndroidApp Application. ").append(Application.class.equals(activity.getApplication().getClass()) ? "Did you forget to specify your Application's class name in your manifest's <application />'s android:name attribute?" : "Found: " + String.valueOf(activity.getApplication().getClass())).toString());
    } else {
      return EntryPointResolver.get(factory, ActivityComponentBuilderEntryPoint.class).getActivityComponentBuilder().activity(activity).build();
    }
  }

  @Override
  public Object generatedComponent() {
    if (component == null) {
      synchronized(lock) {
        if (component == null) {
          component = createComponent();
        }

      }
    }

    return component;
  }

  public HiltActivityComponentManager(Activity activity) {
    super();
    this.activity = activity;
    // The cast throws ClassCastException here for any Activity that is not a ComponentActivity.
    factory = new HiltViewModelComponentManager((ComponentActivity)this.activity);
  }


  public interface ActivityComponentBuilderEntryPoint {
    ActivityComponentBuilder getActivityComponentBuilder();
  }
}
