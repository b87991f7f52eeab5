/*
 * Wraps a default ViewModelProvider.Factory so that graph-bound view models are built through a
 * view-model component. The activity or fragment is resolved to its entry point, whose
 * InternalFactoryFactory wraps the delegate. Each create call for a bound class builds a new
 * component seeded with a SavedStateHandle from the creation extras and a new ClearableLifecycle,
 * then takes the provider for the class name from that component's SheetEntryPoint map.
 */
package lifecycle;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import java.util.Set;

import builders.ViewModelComponentBuilder;
import dagger.internal.Provider;
import entrypoints.EntryPointResolver;
import lifecycles.ClearableLifecycle;

/**
 * The view-model factory of an injected activity or fragment: view models the graph knows by class
 * name are built by a view-model component of their own (with their SavedStateHandle), any other
 * by the default factory.
 */
public final class ViewModelFactories {

    private ViewModelFactories() {
    }

    /**
     * The activity, or the component its manager builds, must implement ActivityEntryPoint; the
     * delegate passed in still serves every class outside the key set.
     */
    public static ViewModelProvider.Factory createFactory(ComponentActivity activity, ViewModelProvider.Factory delegate) {
        return EntryPointResolver.get(activity, ActivityEntryPoint.class).getHiltViewModelFactory().create(delegate);
    }

    public static ViewModelProvider.Factory createFactory(Fragment fragment, ViewModelProvider.Factory delegate) {
        return EntryPointResolver.get(fragment, FragmentEntryPoint.class).getHiltViewModelFactory().create(delegate);
    }

    public interface ActivityEntryPoint {
        InternalFactoryFactory getHiltViewModelFactory();
    }

    public interface FragmentEntryPoint {
        InternalFactoryFactory getHiltViewModelFactory();
    }

    /**
     * Keys are compared with Class.getName, so a nested view model appears as Outer$Inner, not
     * with a dot.
     */
    public static final class InternalFactoryFactory {
        private final Set<String> keys;
        private final ViewModelComponentBuilder builder;

        public InternalFactoryFactory(Set<String> keys, ViewModelComponentBuilder builder) {
            this.keys = keys;
            this.builder = builder;
        }

        ViewModelProvider.Factory create(ViewModelProvider.Factory delegate) {
            return new ViewModelProvider.Factory() {
                @Override
                public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
                    // Classes that are not in the key set go straight to the delegate, and no
                    // component is built for them.
                    if (!keys.contains(modelClass.getName())) {
                        return delegate.create(modelClass, extras);
                    }
                    // createSavedStateHandle throws IllegalArgumentException when the extras lack
                    // the saved-state registry owner or the view-model store owner.
                    SavedStateHandle handle = SavedStateHandleSupport.createSavedStateHandle(extras);
                    // This lifecycle is created for this one view model; the closeable added below
                    // ties its end to the view model's clearing.
                    ClearableLifecycle lifecycle = new ClearableLifecycle();
                    // Every call builds its own component from the builder, seeded with this
                    // handle and lifecycle.
                    Object component = builder.savedStateHandle(handle).viewModelLifecycle(lifecycle).build();
                    // The cast assumes that every built component implements SheetEntryPoint; any
                    // other component throws ClassCastException here.
                    Provider<ViewModel> provider = ((ViewModelEntryPoints.SheetEntryPoint) component)
                            .getViewModelProviderMap().get(modelClass.getName());
                    // A class that is named in the key set but missing from the map ends here,
                    // with the class name in the message.
                    if (provider == null) {
                        throw new IllegalStateException("No view model bound for " + modelClass.getName());
                    }
                    T viewModel = modelClass.cast(provider.get());
                    // addCloseable runs notifyCleared when the view model is cleared, so the
                    // retained lifecycle ends together with it.
                    viewModel.addCloseable(lifecycle::notifyCleared);
                    return viewModel;
                }
            };
        }
    }
}
