package res;

import tv.tok.visselkobe.R;

/**
 * Array resources of the visitor registration form: the regions and, in the same order, the
 * prefectures of each region.
 */
public final class AppArrayIds {

    public static int av_chroma_sampling_format = R.array.visitor_regions;
    public static int av_pix_fmt = R.array.visitor_prefectures_hokkaido_tohoku;
    public static int avformat = R.array.visitor_prefectures_kanto;
    public static int av_opt_type = R.array.visitor_prefectures_chubu;
    public static int av_function_type = R.array.visitor_prefectures_kinki;
    public static int av_activation_func = R.array.visitor_prefectures_chugoku;
    public static int av_stream_type = R.array.visitor_prefectures_shikoku;
    public static int av_channel_layout = R.array.visitor_prefectures_kyushu_okinawa;
}
