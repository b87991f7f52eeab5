/*
 * Shows a season summary built from a MatchResult, and each assignment to data redraws the year,
 * the counts, the empty-state label and the first ticket. Hosts supply windowProvider so that
 * tapping the ticket can open it in a dialog, and requestPermission for storage access. Saving
 * captures the ticket view as a bitmap; when storage permission is missing, it calls
 * requestPermission and stops instead.
 */
package tv.tok.visselkobe.ui.sharedviews

import res.AppStringIds
import app.binding.ContentBinding
import app.binding.MemoryViewBinding
import session.RouteIntents
import tv.tok.visselkobe.ui.MainRouteType
import tv.tok.visselkobe.utils.captureView
import tv.tok.visselkobe.utils.hasStoragePermission
import tv.tok.visselkobe.utils.saveBitmap
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import java.util.Calendar

class MemoryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * The binding is inflated without attaching, and init adds its root to this frame.
     */
    private val binding = MemoryViewBinding.inflate(LayoutInflater.from(context), this, false)

    var windowProvider: (() -> Window?)? = null
    var requestPermission: Runnable? = null

    /**
     * The default value does not run the setter, so the layout keeps its inflated defaults until
     * data is first assigned.
     */
    var data: MatchResult = MatchResult.empty()
        set(value) {
            field = value
            renderData(binding, value)
        }

    init {
        binding.ticket.root.setDebouncedClickListener { onRootClick(context, this, binding, it) }
        addView(binding.root)
    }

    /**
     * 渲染赛季汇总与票据信息。
     *
     * @param binding 绑定对象。
     * @param value 结果数据。
     */
    private fun renderData(
        binding: MemoryViewBinding,
        value: MatchResult,
    ) {
        // The year comes from the device clock, not from the match data.
        binding.year.text = context.getString(AppStringIds.yearTitle, Calendar.getInstance().get(java.util.Calendar.YEAR))
        binding.totalCount.text = "%d".format(java.util.Locale.getDefault(), value.list.size)
        binding.winCount.text = "%d".format(java.util.Locale.getDefault(), value.win)
        binding.loseCount.text = "%d".format(java.util.Locale.getDefault(), value.lose)
        binding.tieCount.text = "%d".format(java.util.Locale.getDefault(), value.tie)
        binding.winRate.text = "%d".format(java.util.Locale.getDefault(), value.winRate)
        binding.noTicket.visibility = if (value.list.isEmpty()) View.VISIBLE else View.GONE
        // Each render replaces the previous listener, so only one is ever active.
        binding.viewAll.setOnClickListener {
            openFixtures(this, it)
        }

        renderTicket(binding.ticket, value)
    }

    /**
     * 渲染列表中第一项的票据信息。
     *
     * @param binding 票据区域绑定。
     * @param value 结果数据。
     */
    private fun renderTicket(
        binding: ContentBinding,
        value: MatchResult,
    ) {
        // 依据数据数量展示或隐藏票据区域。
        binding.root.visibility =
            if (value.list.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        // Only the first pair is shown; an empty list returns here after the ticket area is
        // hidden.
        val pair = value.list.firstOrNull() ?: return
        binding.bindFixture(pair.first, pair.second)
    }

    /**
     * 跳转到赛事页面。
     *
     * @param view 记忆视图。
     * @param v 点击的控件。
     */
    private fun openFixtures(
        view: MemoryView,
        v: View,
    ) {
        // 创建跳转意图并携带主页面路由类型。
        view.context.startActivity(RouteIntents.intentFor(view.context, MainRouteType.FIXTURES))
    }

    /**
     * 点击票据区域时借助窗口显示票据视图。
     *
     * @param context 上下文。
     * @param view 记忆视图。
     * @param binding 绑定对象。
     * @param v 点击控件。
     */
    private fun onRootClick(
        context: Context,
        view: MemoryView,
        binding: MemoryViewBinding,
        v: View,
    ) {
        // If there is no provider or it yields no window, the tap is ignored.
        val window = view.windowProvider?.invoke() ?: return
        showTicketDialog(context, window, binding.ticket.root) {
            view.requestPermission?.run()
        }
    }

    /**
     * 保存票据截图。
     */
    fun saveTicket() {
        saveBitmap()
    }

    /**
     * The default argument captures the ticket when the call is made. Without permission, nothing
     * is saved, so the caller has to call again after permission is granted.
     */
    fun saveBitmap(bitmap: Bitmap? = captureView(binding.ticket.root)) {
        if (!hasStoragePermission(context)) {
            requestPermission?.run()
            return
        }

        saveBitmap(context, bitmap, "ticket")
    }
}
