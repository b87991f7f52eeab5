/*
 * Holds the entry point that ViewModelFactories casts a newly built view-model component to, so it
 * can look up a view-model provider by class name.
 */
package lifecycle;

import androidx.lifecycle.ViewModel;

import java.util.Map;

import dagger.internal.Provider;

public final class ViewModelEntryPoints {

    private ViewModelEntryPoints() {
    }

    /**
     * A view-model component's view models, by class name.
     */
    public interface SheetEntryPoint {
        Map<String, Provider<ViewModel>> getViewModelProviderMap();

        Map<String, Object> getEmptyExtraMap();
    }
}
