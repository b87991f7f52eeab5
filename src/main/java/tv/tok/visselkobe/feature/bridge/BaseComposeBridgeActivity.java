package tv.tok.visselkobe.feature.bridge;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.util.checks.Casts;
import app.util.checks.GeneratedComponentManager;
import hilt.HiltActivityComponentManager;
import lifecycle.ViewModelFactories;

public abstract class BaseComposeBridgeActivity extends AppCompatActivity implements GeneratedComponentManager {
  private final Object componentLock = new Object();

  private volatile HiltActivityComponentManager viewModelComponent;

  private boolean injected = false;

  BaseComposeBridgeActivity() {
    // Injection waits for the context-available callback, so injected members stay unset until a
    // Context exists.
    setupInjection();
  }

  private void setupInjection() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    return getComponentHolder().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory(
      ) {
    return ViewModelFactories.createFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final HiltActivityComponentManager getComponentHolder(
      ) {
    // Double-checked locking: the field is volatile, so a thread that skips the lock still sees a
    // fully built manager.
    if (viewModelComponent == null) {
      synchronized (componentLock) {
        if (viewModelComponent == null) {
          // Runs at most once per activity instance; subclasses overriding createComponent get
          // that single call.
          viewModelComponent = createComponent();
        }
      }
    }
    return viewModelComponent;
  }

  /**
   * Returns a new component.
   */
  protected HiltActivityComponentManager createComponent(
      ) {
    return new HiltActivityComponentManager(this);
  }

  protected void inject() {
    // Later calls are no-ops, however they are triggered, so injection runs once.
    if (!injected) {
        injected = true;
        ((ComposeBridgeInjector) generatedComponent()).inject((ComposeBridgeActivity) Casts.cast(this));
    }
  }
}
