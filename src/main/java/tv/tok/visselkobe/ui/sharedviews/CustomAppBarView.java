/*
 * A custom app bar that inflates its own layout, wires five controls and manages title, logo and
 * button visibility. init inflates the layout without a parent, looks up each child, sets the logo
 * and a tinted right icon, then attaches the inflated tree. Left, right, ticket and my-page taps
 * go to the listener only when one is set. The keep-screen button toggles local state, updates its
 * icon and keep-screen-on flag, then reports the new state. Given null, the title falls back to a
 * two-part default whose first part is bold.
 */
package tv.tok.visselkobe.ui.sharedviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.StringRes;
import androidx.core.graphics.drawable.DrawableCompat;

import tv.tok.visselkobe.ColorIds;
import tv.tok.visselkobe.DrawableIds;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ThemeIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.utils.ResourceUtils;

public class CustomAppBarView extends FrameLayout {
    /**
     * Kept for the string lookups in setTitle.
     */
    private Context context;
    private ImageView leftButton;
    private TextView titleView;
    private ImageView rightButton;
    private ImageView logoView;
    private AppBarListener listener;
    private View myPageIconView;
    private View ticketIconView;
    private ImageView keepScreenButton;
    /**
     * Starts false; it is flipped by button clicks and forced false when the button is hidden.
     */
    private boolean keepScreenOn;


    public CustomAppBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        this.context = context;
        // With a null parent, the layout root's own layout attributes are ignored; addView below
        // attaches it with default params.
        View rootView = inflate(context, StringIds.customAppBarLayout , null);

        leftButton = rootView.findViewById(ViewIds.appBarLeftButton);
        logoView = rootView.findViewById(ViewIds.appBarLogo);
        titleView = rootView.findViewById(ViewIds.appBarTitle);
        rightButton = rootView.findViewById(ViewIds.appBarRightButton);
        ticketIconView = rootView.findViewById(ViewIds.appBarTicketIcon);
        myPageIconView = rootView.findViewById(ViewIds.appBarMyPageIcon);
        keepScreenButton = rootView.findViewById(ViewIds.appBarKeepScreenButton);

        int tintColor = ResourceUtils.getColor(this.context, ColorIds.appBarTint);

        Drawable logo = ResourceUtils.getDrawable(this.context, DrawableIds.appBarLogo);
        Drawable icon = ResourceUtils.getDrawable(this.context, DrawableIds.appBarRightIcon);
        // Only the right icon is tinted; the logo is shown with its own colors.
        Drawable tintedRightButton = tintDrawable(icon, tintColor);

        logoView.setImageDrawable(logo);
        rightButton.setImageDrawable(tintedRightButton);
        leftButton.setOnClickListener(v -> onLeftButtonClick(v));
        rightButton.setOnClickListener(v -> onRightButtonClick(v));
        ticketIconView.setOnClickListener(v -> onTicketButtonClick(v));
        myPageIconView.setOnClickListener(v -> onMyPageButtonClick(v));
        keepScreenButton.setOnClickListener(v -> onKeepScreenButtonClick(v));
        addView(rootView);
    }

    private void onLeftButtonClick(View v) {
        if(listener != null) {
            listener.onLeftClick();
        }
    }

    private void onRightButtonClick(View v) {
        if(listener != null) {
            listener.onRightClick();
        }
    }

    private void onTicketButtonClick(View v) {
        if(listener != null) {
            listener.onTicketClick();
        }
    }

    private void onMyPageButtonClick(View v) {
        if(listener != null) {
            listener.onMyPageClick();
        }
    }

    /**
     * Each click flips the stored state and applies the opposite value.
     */
    private void onKeepScreenButtonClick(View v) {
        applyKeepScreen(!keepScreenOn);
    }

    private void applyKeepScreen(boolean on) {
        keepScreenOn = on;
        // The keep-screen-on flag is set on this button view, so it holds while the button is
        // visible in a window.
        keepScreenButton.setKeepScreenOn(on);
        if (on) {
            keepScreenButton.setImageResource(DrawableIds.keepScreenOn);
        } else {
            keepScreenButton.setImageResource(DrawableIds.keepScreenOff);
        }
        // The listener hears about every call, including when setKeepScreenButtonVisible
        // re-applies an unchanged state.
        if(listener != null) {
            listener.onKeepScreenChanged(keepScreenOn);
        }
    }

    /**
     * The drawable is wrapped with DrawableCompat and the tint is set on the wrapper, which is
     * what callers receive and display.
     */
    private static Drawable tintDrawable(Drawable drawable, int tint) {
        Drawable wrapped = DrawableCompat.wrap(drawable);
        drawable.mutate();
        DrawableCompat.setTint(wrapped, tint);
        return wrapped;
    }

    public void setRightButtonVisible(boolean visible) {
        rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hiding also forces the toggle off, while showing keeps the earlier state; in both cases
     * applyKeepScreen re-applies icon and flag and notifies the listener.
     */
    public void setKeepScreenButtonVisible(boolean visible) {
        if(visible) {
            keepScreenButton.setVisibility(View.VISIBLE);
        } else {
            keepScreenButton.setVisibility(View.GONE);
            keepScreenOn = false;
        }
        applyKeepScreen(keepScreenOn);
    }

    public void setLogoVisible(boolean visible) {
        if(visible) {
            logoView.setVisibility(View.VISIBLE);
        } else {
            logoView.setVisibility(View.GONE);
        }
    }

    public void setLeftButtonVisible(boolean visible) {
        leftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setListener(AppBarListener listener) {
        this.listener = listener;
    }

    public void setMyPageIconVisible(boolean visible) {
        myPageIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTicketIconVisible(boolean visible) {
        ticketIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A resource id of 0 counts as no title and falls through to the default title.
     */
    public void setTitle(@StringRes int titleRes) {
        String title = null;
        if(titleRes != 0) {
            title = context.getString(titleRes);
        }
        setTitle(title);
    }

    /**
     * アプリバータイトルのフォント⼤きさを指定
     */
    public void setTitleSize(float textSize) {
        titleView.setTextSize(textSize);
    }

    /**
     * アプリバータイトルを設定
     * @param title null の場合は既定のタイトルを表示
     */
    public void setTitle(String title) {
        // The default joins prefix and suffix with only the prefix bold: prefix "AB" and suffix
        // "CD" show "ABCD" with characters 0 to 2 bold.
        if (title == null) {
            String t1 = context.getString(ThemeIds.appBarTitlePrefix);
            String t2 = context.getString(ThemeIds.appBarTitleSuffix);
            SpannableStringBuilder b = new SpannableStringBuilder();
            b.append(t1);
            b.append(t2);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            b.setSpan(boldSpan, 0, t1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(b);
        } else {
            titleView.setText(title);
        }
    }

    /**
     * Callbacks for the bar's controls; onKeepScreenChanged receives the new state after the icon
     * and flag have been updated.
     */
    public interface AppBarListener {
        void onLeftClick();
        void onRightClick();
        // チケット
        void onTicketClick();
        // マイぺージ
        void onMyPageClick();

        void onKeepScreenChanged(boolean on);
    }
}
