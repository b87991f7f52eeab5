/*
 * Holds public static int resource ids for dialog themes and animations: six fixed literals, plus
 * two fragment transitions read from R.anim.
 */
package tv.tok.visselkobe;

/**
 * Resource identifiers.
 */
public final class AnimIds {

    public static int guideDialogTheme = 2131951910;
    public static int progressDialogTheme = 2131951929;
    public static int dialogTheme = 2131951932;
    public static int animLowerD = 2131952473;
    public static int animLowerE = 2131952852;
    public static int animLowerF = 2131952853;
    public static int fragmentEnter = R.anim.fragment_enter;
    public static int fragmentExit = R.anim.fragment_exit;
}
