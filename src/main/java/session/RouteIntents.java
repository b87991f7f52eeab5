/*
 * Builds intents that carry a MainRouteType by name to MainActivity, and reads that route back;
 * check hasRoute before calling getRoute.
 */
package session;

import android.content.Context;
import android.content.Intent;

import tv.tok.visselkobe.ui.MainRouteType;
import tv.tok.visselkobe.ui.activities.MainActivity;

/**
 * Intents that bring the main screen to the front on one of its routes (home, fixtures).
 */
public final class RouteIntents {

    private static final String EXTRA_ROUTE = "main_route";

    private RouteIntents() {
    }

    /** Reuses the running main screen, which handles the route in onNewIntent. */
    public static Intent intentFor(Context context, MainRouteType route) {
        return new Intent(context, MainActivity.class)
                .putExtra(EXTRA_ROUTE, route.name())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    public static boolean hasRoute(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_ROUTE);
    }

    public static MainRouteType getRoute(Intent intent) {
        // valueOf throws NullPointerException for a missing extra and IllegalArgumentException for
        // an unknown name, so renaming a constant breaks intents built earlier.
        return MainRouteType.valueOf(intent.getStringExtra(EXTRA_ROUTE));
    }
}
