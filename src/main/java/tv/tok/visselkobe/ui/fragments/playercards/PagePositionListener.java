/*
 * Forwards ViewPager page selections to a PlayerDetailFragment. On each selection it stores the
 * new position as the fragment's current index and then refreshes the title and arrow buttons.
 * Scroll and state events are ignored.
 */
package tv.tok.visselkobe.ui.fragments.playercards;

import androidx.viewpager.widget.ViewPager;

class PagePositionListener implements ViewPager.OnPageChangeListener {

    final PlayerDetailFragment fragment;

    PagePositionListener(PlayerDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        PlayerDetailFragment.setCurrentIndex(fragment, position);
        PlayerDetailFragment.refreshAfterPageChange(fragment);
    }
}
