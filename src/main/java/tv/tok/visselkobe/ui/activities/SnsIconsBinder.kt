/*
 * Gives a RecyclerView an SnsIconAdapter that runs onClick, and adds an item decoration with 12dp
 * left and right insets for every item and a 12dp bottom inset for layout positions 0, 1 and 2
 * only.
 */
package tv.tok.visselkobe.ui.activities

import android.graphics.Rect
import android.view.View
import androidx.annotation.Dimension
import androidx.annotation.Px
import androidx.recyclerview.widget.RecyclerView
import tv.tok.visselkobe.utils.DimenUtils

object SnsIconsBinder {

    fun setupSnsIcons(snsIconsView: RecyclerView, onClick: Runnable) {
        val adapter = SnsIconAdapter(onClick)
        snsIconsView.adapter = adapter
        snsIconsView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            @Px
            private fun dpToPx(@Dimension(unit = Dimension.DP) dpSali: Int, view: RecyclerView): Int {
                return DimenUtils.toPx(view.context, dpSali)
            }

            // RecyclerView calls this for each child on every layout pass, and it adds up insets
            // from all decorations, so calling setupSnsIcons twice on one view doubles the
            // spacing.
            override fun getItemOffsets(out: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                out.left = dpToPx(12, parent)
                out.right = dpToPx(12, parent)
                // only the first three items get spacing below them
                if (parent.getChildLayoutPosition(view) < 3) {
                    out.bottom = dpToPx(12, parent)
                }
            }
        })
    }

}
