/*
 * Builder for a fragment-scoped component: set the fragment, then call build().
 */
package builders;

import androidx.fragment.app.Fragment;

public interface FragmentComponentBuilder {
    FragmentComponentBuilder fragment(Fragment fragment);

    Object build();
}
