/*
 * A deprecated button, built on a frame layout, that inflates a title, subtitle and image layout
 * into itself, fills them from XML attributes and swaps its background between two colors while
 * touched. The constructor runs init. init reads the two colors and the image size variant first,
 * inflates the child views, and only then applies the attributes, because setTitle, setSubtitle,
 * setContentDescription and setImage all write straight into the inflated children. Image strings
 * pick a loader by their prefix: web URLs go to Glide as they are, and "drawable:" names become
 * resource ids with a size letter substituted in.
 */
package tv.tok.visselkobe.ui.fragments.stadium;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import tv.tok.visselkobe.AttrIds;
import tv.tok.visselkobe.ColorIds;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.ui.ImageVariant;
import tv.tok.visselkobe.ui.sharedviews.ImageView;
import tv.tok.visselkobe.utils.StringUtils;

@Deprecated
public class StadiumButton extends FrameLayout {

    /**
     * Both colors are read once in init, and dispatchTouchEvent switches the background between
     * them.
     */
    private int normalColor;
    private int pressedColor;

    /**
     * Picked once in init, before any setImage call; it decides which size letter
     * resolveDrawableId substitutes.
     */
    private ImageVariant imageVariant;

    private TextView titleView;
    private TextView subtitleView;
    private ImageView imageView;

    public StadiumButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    // ***********
    // ** Hooks **
    // ***********

    private void handleClick(View view) {

    }

    // *************
    // ** Helpers **
    // *************

    private int resolveDrawableId(String resName) {
        // Any variant other than SMALL or LARGE falls to "m"; for example "btn_${v}" with SMALL
        // becomes "btn_s".
        String variant;
        switch (imageVariant) {
            case SMALL:
                variant = "s";
                break;
            case LARGE:
                variant = "l";
                break;
            default:
                variant = "m";
                break;
        }
        // replaceAll takes a regex, so the dollar sign and braces are escaped; every "${v}" in the
        // name is replaced, not just the first.
        String resName2 = resName.replaceAll("\\$\\{v\\}", variant);
        // getIdentifier returns 0 when no drawable with that name exists in the given package.
        return getResources().getIdentifier(resName2, "drawable", "jp.co.visselkobe.App");
    }

    private void init(Context context, AttributeSet attrs) {
        Resources res = getResources();
        normalColor = res.getColor(ColorIds.stadiumButtonNormal);
        pressedColor = res.getColor(ColorIds.stadiumButtonPressed);

        imageVariant = ImageVariant.pick(context);

        setBackgroundColor(normalColor);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this with attachToRoot true makes the layout's views children of the button, so
        // the findViewById calls below search them.
        inflater.inflate(StringIds.stadiumButtonLayout, this, true);
        titleView = findViewById(ViewIds.stadiumButtonTitle);
        subtitleView = findViewById(ViewIds.stadiumButtonSubtitle);
        imageView = findViewById(ViewIds.stadiumButtonImage);

        // 属性を解決する
        TypedArray attrArray = context.obtainStyledAttributes(attrs, AttrIds.tabValues);

        // The description joins title and subtitle: with both "A" and "B" it becomes "A - B", with
        // only one it is that one, and with neither nothing is set.
        String contentDescription = null;
        if (attrArray.hasValue(AttrIds.stadiumButtonTitle)) {
            contentDescription = attrArray.getString(AttrIds.stadiumButtonTitle);
            setTitle(contentDescription);
        }
        if (attrArray.hasValue(AttrIds.stadiumButtonSubtitle)) {
            String subtitle = attrArray.getString(AttrIds.stadiumButtonSubtitle);
            setSubtitle(subtitle);
            if (StringUtils.isEmpty(contentDescription)) {
                contentDescription = subtitle;
            } else {
                contentDescription += " - " + subtitle;
            }
        }
        if (!StringUtils.isEmpty(contentDescription)) {
            setContentDescription(contentDescription);
        }

        // Without an image attribute, setImage(null) returns at once and leaves the image view
        // untouched.
        if (attrArray.hasValue(AttrIds.stadiumButtonImage)) {
            String imageUrl = attrArray.getString(AttrIds.stadiumButtonImage);
            setImage(imageUrl);
        } else {
            setImage(null);
        }

        attrArray.recycle();

        // Every click on the button is routed to handleClick.
        setOnClickListener(view -> handleClick(view));
    }

    // *************
    // ** Overrides **
    // *************

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Press and hover-enter show the pressed color; release, cancel and hover-exit restore the
        // normal one. Other actions such as moves leave the color as it is, and every event still
        // goes to the superclass so children and click handling see it.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundColor(pressedColor);
                break;
            // ACTION_HOVER_ENTER
            case 9:
                setBackgroundColor(pressedColor);
                break;
            case MotionEvent.ACTION_UP:
                setBackgroundColor(normalColor);
                break;
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(normalColor);
                break;
            // ACTION_HOVER_EXIT
            case 10:
                setBackgroundColor(normalColor);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    // *************
    // ** Methods **
    // *************

    // コンテントディスクリプション
    public void setContentDescription(String text) {
        // The description goes on the image view, not on the button itself; because it takes a
        // String, this is an overload beside View.setContentDescription(CharSequence), and String
        // arguments resolve to it.
        imageView.setContentDescription(text);
    }

    public void setImage(String imageURL) {
        if (imageURL == null) {
            return;
        }
        // Only the http:, https: and drawable: prefixes load anything; other strings are ignored.
        if (imageURL.startsWith("http:") || imageURL.startsWith("https:")) {
            Glide.with(imageView).load(imageURL).into(imageView);
        } else if (imageURL.startsWith("drawable:")) {
            // substring(9) drops the nine characters of "drawable:", so "drawable:icon_${v}"
            // resolves "icon_${v}".
            int drawableId = resolveDrawableId(imageURL.substring(9));
            Glide.with(imageView).load(Integer.valueOf(drawableId)).into(imageView);
        }
    }

    public void setListener(Listener listener) {
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    // ****************
    // ** Listener **
    // ****************

    public interface Listener {
    }
}
