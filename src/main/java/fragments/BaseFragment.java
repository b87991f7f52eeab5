package fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    protected Context context;

    /**
     * A bundle separate from getArguments(); getContentId does not read it.
     */
    protected final Bundle arguments = new Bundle();

    /**
     * Null when the fragment has no arguments or no "contentId" entry.
     */
    public final String getContentId() {
        Bundle bundle = getArguments();
        if (bundle != null) return bundle.getString("contentId");
        else return null;
    }

    public String getTitle(Context context) {
        return null;
    }

    public boolean shouldInterceptBack() {
        return false;
    }

    public boolean isFullscreen() {
        return false;
    }

    /** Whether the app bar shows its menu (drawer) button over this page. */
    public boolean isMenuButtonVisible() {
        return true;
    }

    /** Whether the app bar shows its keep-screen-on button over this page. */
    public boolean isBrightnessButtonVisible() {
        return false;
    }

    public void onShown() {

    }

    public void onHidden() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null until onCreate has run.
        context = getContext();
    }
}
