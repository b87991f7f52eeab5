/*
 * A static passthrough to ViewModelFactories.createFactory with a fragment and a delegate factory,
 * reachable under this class's name.
 */
package viewmodels;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import lifecycle.ViewModelFactories;

public final class HiltViewModelFactory {

    public static ViewModelProvider.Factory createFactory(Fragment fragment, ViewModelProvider.Factory delegate) {
        return ViewModelFactories.createFactory(fragment, delegate);
    }
}
