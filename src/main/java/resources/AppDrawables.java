/*
 * Static fields with one icon per sku, each drawable named like the mypage_sku_* string of the
 * same sku in resources.AppStringIds.
 */
package resources;

import tv.tok.visselkobe.R;

/**
 * Drawable resource ids the screens read by name.
 */
public final class AppDrawables {

    public static int regularSkuIcon = R.drawable.mypage_sku_regular;
    public static int goldSkuIcon = R.drawable.mypage_sku_gold;
    public static int premiumSkuIcon = R.drawable.mypage_sku_premium;
    public static int kidsSkuIcon = R.drawable.mypage_sku_kids;
    public static int visselPlusSkuIcon = R.drawable.mypage_sku_plus;
    public static int advanceSkuIcon = R.drawable.mypage_sku_advance;
}
