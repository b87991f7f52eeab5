package tv.tok.visselkobe.ui.fragments.home;

/**
 * The object returned by b() is cast to this type before injection.
 */
public interface FragmentInjector {
    void injectHomeFragment(HomeFragment fragment);
}
