/*
 * Shows the goods page in a web fragment. The title comes from a string resource, and once the
 * view exists the hosting MainActivity expands its app bar and supplies the URL that is loaded.
 */
package goods;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import fragments.WebFragment;

import res.AppStringIds;

import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ui.activities.MainActivity;

public class GoodsFragment extends WebFragment {

    @Override
    public String getTitle(Context context) {
        return context.getString(AppStringIds.goodsTitle);
    }

    @Override
    protected int getLayoutId() {
        // The layout id is read from StringIds, while the title comes from AppStringIds.
        return StringIds.goodsLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Outside a MainActivity host the cast throws, the exception is swallowed and no page is
        // loaded.
        try {
            // requireActivity also throws when the fragment has no activity, and any failure in
            // expandAppBar or loadUrl ends the same way, caught and swallowed below.
            MainActivity activity = (MainActivity) requireActivity();
            activity.expandAppBar();
            loadUrl(activity.getGoodsUrl());
        } catch (Exception e) {
            return;
        }
    }
}
