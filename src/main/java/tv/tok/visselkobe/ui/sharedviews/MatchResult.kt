/*
 * Summarizes a list of fixture and ticket pairs into win, loss and tie counts plus a whole-number
 * win percentage, and keeps the list so that it serializes and displays along with the totals.
 */
package tv.tok.visselkobe.ui.sharedviews

import java.io.Serializable
import tv.tok.visselkobe.soldanor.FixturesEntry
import tv.tok.visselkobe.model.TicketDetail

data class MatchResult(
    val list: List<Pair<FixturesEntry, TicketDetail>>,
    val win: Int,
    val lose: Int,
    val tie: Int,
    val winRate: Int,
) : Serializable {
    companion object {
        /**
         * 汇总结果数据，计算胜、负、平和胜率。
         *
         * @param list 赛事与票据明细列表。
         * @return 汇总后的结果数据。
         */
        fun summarize(list: List<Pair<FixturesEntry, TicketDetail>>): MatchResult {
            val win = list.count { it.first.isWin() }
            val lose = list.count { it.first.isLoss() }
            // Any entry that is neither a win nor a loss counts as a tie, so 10 entries with 6
            // wins and 3 losses give 1 tie.
            val tie = list.size - win - lose

            // An empty list gives 0; otherwise the percentage is truncated, so 2 wins out of 3
            // gives 66.
            val winRate = if (list.isEmpty()) {
                0
            } else {
                (win.toDouble() / list.size * 100).toInt()
            }

            return MatchResult(
                list = list,
                win = win,
                lose = lose,
                tie = tie,
                winRate = winRate,
            )
        }

        /**
         * 创建空结果数据。
         *
         * @return 空的结果数据。
         */
        fun empty(): MatchResult = summarize(emptyList())
    }
}
