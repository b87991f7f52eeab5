/*
 * Titles the tab from res.AppStringIds and, once its view exists, passes the tickets URL held by
 * MainActivity to the inherited loadUrl.
 */
package tickets;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import fragments.WebFragment;

import res.AppStringIds;

import tv.tok.visselkobe.ui.activities.MainActivity;

/**
 * The tickets tab: the ticket page in the app's web view, at the URL the home feed gives
 * MainActivity (the tab opens it in the browser instead when the feed says so).
 */
public class TicketsFragment extends WebFragment {

    @Override
    public String getTitle(Context context) {
        return context.getString(AppStringIds.ticketsTitle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires MainActivity as the host, otherwise it throws ClassCastException; the
        // load runs again each time the view is recreated.
        loadUrl(((MainActivity) requireActivity()).getTicketsUrl());
    }
}
