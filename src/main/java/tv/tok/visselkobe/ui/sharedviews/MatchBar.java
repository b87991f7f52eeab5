/*
 * Inflates its layout into itself, finds the four text views and colours them all once for the
 * chosen Layout. The click listener set in the constructor reads the match and listener fields at
 * tap time. setMatch stores the match and renders its texts through a StringResolver.
 */
package tv.tok.visselkobe.ui.sharedviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import tv.tok.visselkobe.ColorIds;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.core.ui.IdentityStringResolver;
import tv.tok.visselkobe.core.ui.StringResolver;
import tv.tok.visselkobe.soldanor.Match;
import tv.tok.visselkobe.soldanor.MatchStatus;
import tv.tok.visselkobe.utils.ResourceUtils;

/**
 * One match's header line: home team, score, away team and status; a tap reports the match.
 */
public class MatchBar extends FrameLayout {

    /** The text colour set: DEFAULT on light backgrounds, WHITE on dark ones. */
    public enum Layout { DEFAULT, WHITE }

    public interface Listener {
        void onMatchClicked(Match match);
    }

    /**
     * These are the package's own TextView type, so the inflated layout must use that class for
     * them, or the assignment fails with ClassCastException.
     */
    private final TextView homeName;
    private final TextView awayName;
    private final TextView score;
    private final TextView status;
    private Match match;
    private Listener listener;

    public MatchBar(Context context, AttributeSet attrs) {
        // Inflation from XML always gets DEFAULT colours; WHITE can only be chosen from code.
        this(context, attrs, Layout.DEFAULT);
    }

    public MatchBar(Context context, Layout layout) {
        this(context, null, layout);
    }

    private MatchBar(Context context, AttributeSet attrs, Layout layout) {
        super(context, attrs);
        // Inflated into this frame and attached, so the four views found below are children of
        // this bar.
        LayoutInflater.from(context).inflate(StringIds.matchBarLayout, this, true);
        homeName = findViewById(ViewIds.matchBarHomeName);
        awayName = findViewById(ViewIds.matchBarAwayName);
        score = findViewById(ViewIds.matchBarScore);
        status = findViewById(ViewIds.matchBarStatus);
        // One colour for all four views, picked once; the colour set can't change after
        // construction.
        int color = ResourceUtils.getColor(context,
                layout == Layout.WHITE ? ColorIds.matchBarTextWhite : ColorIds.matchBarText);
        for (TextView view : new TextView[]{homeName, awayName, score, status}) {
            view.setTextColor(color);
        }
        // Because the fields are read at tap time, setListener and setMatch may come in any order;
        // a tap before both are set does nothing.
        setOnClickListener(v -> {
            if (listener != null && match != null) {
                listener.onMatchClicked(match);
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Team names and status go through the resolver; before kick-off the score shows "-". */
    public void setMatch(Match match, StringResolver resolver) {
        // match must not be null, since its fields are read below.
        this.match = match;
        // A null resolver falls back to IdentityStringResolver.Instance.
        if (resolver == null) {
            resolver = IdentityStringResolver.Instance;
        }
        homeName.setText(resolver.get(orEmpty(match.homeName)));
        awayName.setText(resolver.get(orEmpty(match.awayName)));
        // Outside pre-match, a null score shows as empty: homeScore "2" with awayScore null gives
        // "2 - ". Pre-match shows "-" whatever the scores are.
        score.setText(MatchStatus.isPreMatch(match.status)
                ? "-" : orEmpty(match.homeScore) + " - " + orEmpty(match.awayScore));
        status.setText(resolver.get(orEmpty(match.localizedStatus)));
    }

    private static String orEmpty(String s) {
        return s != null ? s : "";
    }
}
