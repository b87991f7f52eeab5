/*
 * Keeps a BaseCoordinator component inside a ViewModel, so it survives configuration changes of
 * the owning ComponentActivity. generatedComponent caches it with double-checked locking. On first
 * use, a ViewModelProvider with a custom factory builds the component from the Context's entry
 * point and stores it in a HiltViewModelHolder. When the ViewModel store clears the holder,
 * onCleared looks up the component's RetainedLifecycle and notifies it.
 */
package hilt;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;

import builders.ActivityRetainedComponentBuilder;
import app.util.checks.GeneratedComponentManager;
import components.ComponentEntries;
import entrypoints.EntryPointResolver;
import lifecycles.ClearableLifecycle;
import retained.RetainedLifecycle;
import tv.tok.visselkobe.BaseCoordinator;

public final class HiltViewModelComponentManager implements GeneratedComponentManager<BaseCoordinator> {

  private final Object lock = new Object();

  private final ViewModelStoreOwner viewModelStore;
  private final Context context;
  private volatile BaseCoordinator component;

  @Override
  public BaseCoordinator generatedComponent() {
    if (component == null) {
      synchronized(lock) {
        if (component == null) {
          component = createComponent();
        }
      }
    }
    return component;
  }

  HiltViewModelComponentManager(ComponentActivity owner) {
    super();
    viewModelStore = owner;
    context = owner;
  }

  private BaseCoordinator createComponent() {
    Context context = this.context;

    ViewModelStoreOwner viewModelStore = this.viewModelStore;

    // ViewModelProvider returns the holder already stored for this owner, so the factory runs only
    // when no holder exists yet.
    return createViewModelProvider(viewModelStore, context).get(HiltViewModelHolder.class).getComponent();
  }

  abstract static class ViewModelModule {
    /**
     * Supplies the RetainedLifecycle implementation; onCleared casts it back to
     * ClearableLifecycle, so the two must stay in step.
     */
    static RetainedLifecycle createBuilder() {
      return new ClearableLifecycle();
    }
  }

  static final class HiltViewModelHolder extends ViewModel {
    private final BaseCoordinator component;
    private final CreationExtrasHolder extrasHolder;
    BaseCoordinator getComponent() {
      return component;
    }

    HiltViewModelHolder(BaseCoordinator component, CreationExtrasHolder extrasHolder) {
      super();
      this.component = component;
      this.extrasHolder = extrasHolder;
    }

    @Override
    protected void onCleared() {
      super.onCleared();
      // The lifecycle is reached through the component's own entry point, so it is told only when
      // the store discards the holder.
      RetainedLifecycle retainedLifecycle = EntryPointResolver.get(this.component, ComponentBuilderProvider.class).getRetainedLifecycle();
      ClearableLifecycle builder = (ClearableLifecycle)retainedLifecycle;
      builder.notifyCleared();
    }
  }



  private ViewModelProvider createViewModelProvider(ViewModelStoreOwner owner, final Context context) {
    final ViewModelProvider provider = new ViewModelProvider(owner, new ViewModelProvider.Factory() {
      @Override
      public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
        final CreationExtrasHolder holder = new CreationExtrasHolder(extras);
        // The builder comes from the Context via ComponentEntries, and the same extras holder goes
        // to both the component and the ViewModel.
        final BaseCoordinator component = ComponentEntries
            .get(context, ViewModelBuilderEntryPoint.class)
            .getBuilder().extrasHolder(holder).build();
        final HiltViewModelHolder viewModelHolder = new HiltViewModelHolder(component, holder);
        return (T) viewModelHolder;
      }
    });

    return provider;
  }

  public interface ViewModelBuilderEntryPoint {
    ActivityRetainedComponentBuilder getBuilder();
  }

  public interface ComponentBuilderProvider {
    RetainedLifecycle getRetainedLifecycle();
  }
}
