/*
 * Builder for a ViewModel-scoped component. Supply the SavedStateHandle and the RetainedLifecycle,
 * each setter returning the builder for chaining, then call build().
 */
package builders;

import androidx.lifecycle.SavedStateHandle;

import retained.RetainedLifecycle;

public interface ViewModelComponentBuilder {
    ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle);

    ViewModelComponentBuilder viewModelLifecycle(RetainedLifecycle lifecycle);

    Object build();
}
