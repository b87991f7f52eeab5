/*
 * Its two members match the key set and builder that ViewModelFactories.InternalFactoryFactory is
 * constructed from.
 */
package lifecycle;

import java.util.Set;

import builders.ViewModelComponentBuilder;

/**
 * An activity component's view-model class names and the builder of their components.
 */
public interface ActivityViewModelHolder {
    Set<String> getViewModelKeys();

    ViewModelComponentBuilder viewModelComponentBuilder();
}
