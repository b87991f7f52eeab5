/*
 * A clickable link span placed on the last line of the StampActivity guide. A tap opens the reward
 * list through that activity's result launcher and then closes the guide dialog. The link is drawn
 * bold, underlined and in a fixed color.
 */
package tv.tok.visselkobe.ui.activities.stamp;

import android.app.Dialog;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import tv.tok.visselkobe.utils.NullSafeUtils;

class StampSpan extends ClickableSpan {
    final StampActivity activity;

    StampSpan(StampActivity theActivity) {
        activity = theActivity;
    }

    private void launch(ActivityResultLauncher launcher) {
        launcher.launch(StampListActivity.createIntent(activity));
    }

    @Override
    public void onClick(View widget) {
        // Because the launch goes through the activity's launcher, StampActivity reloads its
        // stamps when the reward list returns.
        NullSafeUtils.ifPresent(StampActivity.getPrivilegeLauncher(activity), this::launch);

        final Dialog guideDialog = StampActivity.getGuideDialog(activity);
        NullSafeUtils.ifPresent(guideDialog, Dialog::dismiss);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        final int linkColor = 0xFF007AFF;
        final int style = Typeface.BOLD;

        ds.setColor(linkColor);
        ds.setUnderlineText(true);
        ds.setTypeface(Typeface.create((Typeface) null, style));
    }
}
