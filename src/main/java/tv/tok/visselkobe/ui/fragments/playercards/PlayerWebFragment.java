/*
 * Web fragment for a player page. It reads a URL from the "url" argument and loads it once the
 * base WebFragment has created its view. With no arguments or an empty URL nothing is loaded, and
 * only the title is supplied.
 */
package tv.tok.visselkobe.ui.fragments.playercards;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fragments.WebFragment;

import tv.tok.visselkobe.R;
import tv.tok.visselkobe.utils.StringUtils;

public class PlayerWebFragment extends WebFragment {

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.title_fragment_web_player);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            String url = arguments.getString("url");
            if (!StringUtils.isEmpty(url)) {
                loadUrl(url);
            }
        }
    }
}
