/*
 * Takes the graph's activity component as a plain Object and casts it, per method, to the
 * interface that method needs: ComposeBridgeInjector, ViewModelFactories.ActivityEntryPoint or
 * ActivityViewModelHolder. A component lacking one of them fails with ClassCastException only when
 * that method is called. The graph names view models by class-name strings, and Hilt looks them up
 * by Class, so the key set and the provider maps are turned into Class-keyed maps through classOf,
 * and names that don't load are dropped. getViewModelComponentBuilder wraps the graph's builder so
 * that build yields a Models, which converts its maps the same way. Every map is rebuilt on each
 * call; nothing is cached.
 */
package tv.tok.visselkobe.feature.bridge;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;
import java.util.Map;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.internal.GeneratedComponent;
import javax.inject.Provider;
import lifecycle.ActivityViewModelHolder;
import lifecycle.ViewModelEntryPoints;
import lifecycle.ViewModelFactories;
import lifecycles.ClearableLifecycle;

/**
 * The bridge activity's component as the screens' hiltViewModel() (androidx.hilt) reads it: the
 * graph's view-model keys, builder and provider map under Hilt's entry points. Injection and the
 * activity's own view-model factory go to the graph's activity component unchanged.
 */
final class BridgeActivityComponent implements GeneratedComponent, ComposeBridgeInjector,
        ViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint {

    /**
     * The graph's component, cast at each use; nothing is checked here, so a wrong type surfaces
     * at the first call that needs the missing interface.
     */
    private final Object component;

    BridgeActivityComponent(Object component) {
        this.component = component;
    }

    @Override
    public void inject(ComposeBridgeActivity activity) {
        ((ComposeBridgeInjector) component).inject(activity);
    }

    @Override
    public ViewModelFactories.InternalFactoryFactory getHiltViewModelFactory() {
        return ((ViewModelFactories.ActivityEntryPoint) component).getHiltViewModelFactory();
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
        // Every loadable name maps to true; for example, names {"a.B", "x.Missing"}, where only
        // a.B loads, give {a.B.class=true}.
        Map<Class<?>, Boolean> keys = new HashMap<>();
        for (String name : ((ActivityViewModelHolder) component).getViewModelKeys()) {
            Class<?> type = classOf(name);
            if (type != null) keys.put(type, true);
        }
        return keys;
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
        builders.ViewModelComponentBuilder builder = ((ActivityViewModelHolder) component).viewModelComponentBuilder();
        // Each setter forwards to the graph builder and returns this wrapper, not the graph
        // builder, so Hilt's chained calls stay on the adapter and end in its build.
        return new ViewModelComponentBuilder() {
            @Override
            public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
                builder.savedStateHandle(handle);
                return this;
            }

            @Override
            public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
                builder.viewModelLifecycle(new ClearableLifecycle());
                return this;
            }

            @Override
            public ViewModelComponent build() {
                // The built graph component must be a SheetEntryPoint, or the cast throws
                // ClassCastException; it is wrapped so Hilt can read its maps by class.
                return new Models((ViewModelEntryPoints.SheetEntryPoint) builder.build());
            }
        };
    }

    /** Null for a name whose class the app doesn't hold: no screen can ask for that view model. */
    private static Class<?> classOf(String name) {
        try {
            // Loads and initializes the class through this class's loader; the name must be the
            // binary name, for example Outer$Inner for a nested class.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** One view-model component of the graph, its providers keyed by class as Hilt looks them up. */
    private static final class Models implements ViewModelComponent, GeneratedComponent,
            HiltViewModelFactory.ViewModelFactoriesEntryPoint {

        private final ViewModelEntryPoints.SheetEntryPoint models;

        Models(ViewModelEntryPoints.SheetEntryPoint models) {
            this.models = models;
        }

        @Override
        public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
            Map<Class<?>, Provider<ViewModel>> map = new HashMap<>();
            // Providers pass through as they are and only the key changes, so a view model whose
            // class doesn't load has no entry, and Hilt won't find it.
            for (Map.Entry<String, dagger.internal.Provider<ViewModel>> entry : models.getViewModelProviderMap().entrySet()) {
                Class<?> type = classOf(entry.getKey());
                if (type != null) map.put(type, entry.getValue());
            }
            return map;
        }

        @Override
        public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
            Map<Class<?>, Object> map = new HashMap<>();
            // The same name-to-class conversion for the graph's extra map; an empty map from the
            // graph gives an empty map here.
            for (Map.Entry<String, Object> entry : models.getEmptyExtraMap().entrySet()) {
                Class<?> type = classOf(entry.getKey());
                if (type != null) map.put(type, entry.getValue());
            }
            return map;
        }
    }
}
