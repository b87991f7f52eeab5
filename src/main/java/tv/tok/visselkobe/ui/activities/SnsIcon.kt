/*
 * Lists the social-network icons shown in the menu, each carrying the drawable resource id that
 * SnsIconAdapter puts on its row, in declaration order.
 */
package tv.tok.visselkobe.ui.activities

import tv.tok.visselkobe.DrawableIds

enum class SnsIcon(
    val resId: Int,
) {
    Youtube(
        resId = DrawableIds.ic_sns_youtube,
    ),
    Instagram(
        resId = DrawableIds.ic_sns_instagram,
    ),
    TwitterX(
        resId = DrawableIds.ic_sns_twitter_x,
    ),
    Facebook(
        resId = DrawableIds.ic_sns_facebook,
    ),
    Tiktok(
        resId = DrawableIds.ic_sns_tiktok,
    ),
    Viber(
        resId = DrawableIds.ic_sns_viber,
    ),
}
