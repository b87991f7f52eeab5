/*
 * Holds one literal style id, two dialog styles from R.style, and a size value read from R.dimen.
 */
package tv.tok.visselkobe;

/**
 * Resource identifiers.
 */
public final class StyleIds {

    public static int styleLowerA = 2131166012;
    public static int bottomSheetDialog = R.style.StampBottomSheetDialog;
    public static int alertDialog = R.style.StampAlertDialog;
    public static int indicator_size = R.dimen.indicator_size;
}
