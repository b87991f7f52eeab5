/*
 * Defines the fixed sku strings for each course group and exposes them read-only as List<String>.
 * CourseSkuResolver tests membership with in, so a string placed in two lists resolves to
 * whichever group it checks first.
 */
package tv.tok.visselkobe.ui.activities.mypage

object SkuLists {
    private val PREMIUM_SKUS = listOf("premium_crew")
    private val GOLD_SKUS = listOf("gold_crew", "gold_crew_second")
    private val REGULAR_SKUS = listOf("regular_crew", "regular_crew_second")
    private val KIDS_SKUS = listOf("2022_kids_crew", "kids_school")
    private val VISSEL_PLUS_SKUS = listOf("vissel_plus", "vcp")
    private val ADVANCE_SKUS = listOf("advance_crew")

    val premiumSkus: List<String> get() = PREMIUM_SKUS
    val goldSkus: List<String> get() = GOLD_SKUS
    val kidsSkus: List<String> get() = KIDS_SKUS
    val advanceSkus: List<String> get() = ADVANCE_SKUS
    val regularSkus: List<String> get() = REGULAR_SKUS
    val visselPlusSkus: List<String> get() = VISSEL_PLUS_SKUS
}
