/*
 * Maps a Course's sku string to a ViewSku by testing the SkuLists groups in a fixed order, so the
 * first list containing the sku wins; an unlisted sku gives null.
 */
package tv.tok.visselkobe.ui.activities.mypage

import tv.tok.visselkobe.model.Course

object CourseSkuResolver {

    fun Course.toViewSku(): ViewSku? {
        return when (sku) {
            in SkuLists.premiumSkus -> ViewSku.PREMIUM
            in SkuLists.goldSkus -> ViewSku.GOLD
            in SkuLists.regularSkus -> ViewSku.REGULAR
            in SkuLists.kidsSkus -> ViewSku.KIDS
            in SkuLists.advanceSkus -> ViewSku.ADVANCE
            in SkuLists.visselPlusSkus -> ViewSku.VISSEL_PLUS
            else -> null
        }
    }
}
