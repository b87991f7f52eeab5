/*
 * Base application that builds its dependency component through SingletonLazy and
 * DaggerAppComponent, then injects the MainApplication instance at the start of onCreate.
 */
package tv.tok.visselkobe;

import app.inject.ApplicationModule;
import app.util.checks.Casts;
import app.util.checks.GeneratedComponentManager;
import hilt.ComponentProvider;
import hilt.SingletonLazy;
import tv.tok.visselkobe.feature.bridge.VisselApp;

public abstract class InjectableApplication extends VisselApp implements GeneratedComponentManager {
  private boolean injected = false;
  /**
   * The provider builds the component with an ApplicationModule that receives this application.
   */
  private final SingletonLazy componentHolder
      = new SingletonLazy(new ComponentProvider() {
    @Override
    public Object get() {
        return DaggerAppComponent.builder().setApplicationModule(new ApplicationModule(InjectableApplication.this)).build();
    }
  });
  @Override
  final public Object generatedComponent() {
    return getComponentHolder().generatedComponent();
  }

  public final SingletonLazy getComponentHolder() {
    return componentHolder;
  }

  protected void inject() {
    if (!injected) {
        // Set before injecting, so a call back into inject() during injection returns without
        // injecting twice.
        injected = true;
        ((ApplicationInjector) generatedComponent()).inject((MainApplication) Casts.cast(this));
    }
  }

  @Override
  public void onCreate() {
        // Injection runs before super.onCreate, so fields are filled before VisselApp's startup
        // code runs.
        inject();
        super.onCreate();
  }
}
