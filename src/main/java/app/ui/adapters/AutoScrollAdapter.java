/*
 * Turns a ViewPager2 into an endless, self-advancing slideshow by padding the list with one copy
 * page at each end and moving the pager forward by one page on a Timer. The attacher owns the
 * page-change callback: when the pager settles on a copy it jumps to the matching real page,
 * dragging pauses the timer and settling restarts it, and each selected page is reported to a
 * consumer as a real list index. The timer field is the only state shared between the adapter, its
 * timer task and the callback. AutoScrollAttacher.attach must run first, because the callback and
 * the task both read the provider and consumer it stores.
 */
package app.ui.adapters;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Contract;

/**
 * A endless scrolling auto rotation slideshow adapter class
 */
public abstract class AutoScrollAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
    /**
     * Zero or a negative value turns auto scrolling off, because scheduleTask then returns without
     * creating a timer.
     */
    private final long intervalMillis;
    public final List<T> items;

    /**
     * Constructor
     */
    public AutoScrollAdapter(List<T> items, long intervalMillis) {
        this.items = items;
        this.intervalMillis = intervalMillis;
    }

    /**
     * Null whenever no scroll is scheduled; a cancelled Timer cannot be reused, so each restart
     * builds a new one.
     */
    private Timer timer;

    private void cancelTimer() {
        if (timer == null) {
            return;
        }

        timer.cancel();
        timer = null;
    }

    /**
     * Cancelling first keeps at most one timer per adapter; with 5000 the first step comes after 5
     * s and then every 5 s.
     */
    private void scheduleTask(TimerTask task) {
        cancelTimer();

        if (intervalMillis <= 0) {
            return;
        }

        this.timer = new Timer();
        timer.schedule(task, intervalMillis, intervalMillis);
    }

    /**
     * Create the task
     *
     * @return TimerTask
     */
    @Contract("_ -> new")
    private TimerTask createScrollTask(AutoScrollAttacher scrollAttacher) {
        return new TimerTask() {
            @Override
            public void run() {
                // run executes on the Timer's own thread, so the pager is only read here and
                // changed through post on its UI thread.
                ViewPager2 viewPager = scrollAttacher.pagerProvider.invoke();
                if (viewPager == null) {
                    // The pager is gone, so the timer and its thread are stopped.
                    cancelTimer();
                    return;
                }

                // With 3 items (5 pages), a step from page 3, the last real one, lands on the
                // trailing copy 4, which the idle callback then swaps for page 1.
                viewPager.post(() -> viewPager.setCurrentItem(viewPager.getCurrentItem() + 1));
            }
        };
    }

    private void restartAutoScroll(AutoScrollAttacher scrollAttacher) {
        // With zero or one item there are no copy pages, so there is nothing to loop and no timer
        // is started.
        if (items.size() <= 1) {
            return;
        }

        cancelTimer();
        scheduleTask(createScrollTask(scrollAttacher));
    }

    /**
     * Attach to the ViewPager2
     *
     * @param state the AutoScrollAttacher instance
     */
    public void attach(AutoScrollAttacher state) {
        if (state == null) {
            return;
        }

        ViewPager2 viewPager = state.pagerProvider.invoke();
        if (viewPager == null) {
            return;
        }

        viewPager.setAdapter(this);
        // Page 0 is the copy of the last item, so start on page 1, the first real item.
        viewPager.setCurrentItem(1);
        restartAutoScroll(state);

        // Unregistering first keeps a repeated attach from registering the same callback twice.
        viewPager.unregisterOnPageChangeCallback(state.pageChangeListener);
        viewPager.registerOnPageChangeCallback(state.pageChangeListener);
    }

    /**
     * Maps a padded page to a list index; with 3 items page 0 gives 2, page 4 gives 0 and page 2
     * gives 1.
     */
    public int toRealPosition(int position) {
        if (items.size() <= 1) {
            return position;
        } else if (position == 0) {
            return items.size() - 1;
        } else if (position == items.size() + 1) {
            return 0;
        } else {
            return position - 1;
        }
    }

    @Override
    public int getItemCount() {
        // Adds the two copy pages only when looping is possible: 3 items give 5 pages, 1 item
        // gives 1, and an empty list gives 0.
        return items.size() > 1 ? items.size() + 2 : items.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // A pager that drops this adapter, for a new one or none, also stops its timer.
        cancelTimer();
    }

    static void pauseAutoScroll(AutoScrollAdapter<?, ?> scrollAdapter) {
        scrollAdapter.cancelTimer();
    }

    static void resumeAutoScroll(AutoScrollAdapter<?, ?> scrollAdapter, AutoScrollAttacher scrollAttacher) {
        scrollAdapter.restartAutoScroll(scrollAttacher);
    }

    /**
     * Holds the pager provider and the index consumer for the callback below; both stay null until
     * attach is called.
     */
    public static class AutoScrollAttacher {
        public final AutoScrollAdapter<?, ?> adapter;
        private Consumer<Integer> indexConsumer;
        private Function0<ViewPager2> pagerProvider;

        public final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                ViewPager2 viewPager = pagerProvider.invoke();
                if (viewPager == null) {
                    return;
                }

                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    int position = viewPager.getCurrentItem();

                    // When idle on a copy page, it jumps to the matching real page: the trailing copy
                    // maps to 1, the leading copy to size.
                    if (position == adapter.items.size() + 1) {
                        // Both jumps pass false so the wrap happens without animation and the swap
                        // to the real page is not visible.
                        viewPager.setCurrentItem(1, false);
                    } else if (position == 0) {
                        viewPager.setCurrentItem(adapter.items.size(), false);
                    }

                    // Any settle restarts the timer, including one that ends a user drag, so the
                    // full interval passes before the next automatic step.
                    resumeAutoScroll(adapter, AutoScrollAttacher.this);

                } else if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    // Stops the timer so no automatic step moves the page while the user is
                    // dragging it.
                    pauseAutoScroll(adapter);
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The consumer gets the real index, so copy pages report the same index as the
                // item they duplicate.
                indexConsumer.accept(adapter.toRealPosition(position));
            }
        };

        public AutoScrollAttacher(AutoScrollAdapter<?, ?> adapter) {
            this.adapter = adapter;
        }

        public void attach(Consumer<Integer> indexConsumer, Function0<ViewPager2> pagerProvider) {
            // Both fields are set before adapter.attach, which invokes pagerProvider and registers
            // the callback that uses them.
            this.pagerProvider = pagerProvider;
            this.indexConsumer = indexConsumer;
            adapter.attach(this);
        }
    }
}
