/*
 * Contract for a page indicator that listens to a ViewPager's page changes, binds to a pager and
 * item count, and stops auto-play.
 */
package com.CallaVan.CallaVan.widget;

import android.support.v4.view.ViewPager;

public interface PagerIndicator  extends ViewPager.OnPageChangeListener{
    void stopAutoPlay();
    void setCurrentItem(int item);
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    void setViewPager(ViewPager cycleViewPager);
    void onPagerAttached(ViewPager viewPager, int size);
}
