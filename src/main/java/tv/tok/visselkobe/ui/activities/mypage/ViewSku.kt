/*
 * Course groups, whose declaration order sets MyPageState's fallback selection priority.
 */
package tv.tok.visselkobe.ui.activities.mypage

enum class ViewSku {
    PREMIUM, GOLD, ADVANCE, REGULAR, KIDS, VISSEL_PLUS
}
