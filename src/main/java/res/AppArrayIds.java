/*
 * Gives the registration form's array resource ids as static fields: one for the region list and
 * one for each region's prefecture list. The fields are not final, so Java does not inline them
 * into callers, and they could be reassigned at run time.
 */
package res;

import tv.tok.visselkobe.R;

/**
 * Array resources of the visitor registration form: the regions and, in the same order, the
 * prefectures of each region.
 */
public final class AppArrayIds {

    public static int visitorRegions = R.array.visitor_regions;
    public static int visitorPrefecturesHokkaidoTohoku = R.array.visitor_prefectures_hokkaido_tohoku;
    public static int visitorPrefecturesKanto = R.array.visitor_prefectures_kanto;
    public static int visitorPrefecturesChubu = R.array.visitor_prefectures_chubu;
    public static int visitorPrefecturesKinki = R.array.visitor_prefectures_kinki;
    public static int visitorPrefecturesChugoku = R.array.visitor_prefectures_chugoku;
    public static int visitorPrefecturesShikoku = R.array.visitor_prefectures_shikoku;
    public static int visitorPrefecturesKyushuOkinawa = R.array.visitor_prefectures_kyushu_okinawa;
}
