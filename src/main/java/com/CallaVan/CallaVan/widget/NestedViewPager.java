/*
 * ViewPager that, while deciding whether to intercept touches, asks a nested child pager set
 * through setChildId to keep its gestures.
 */
package com.CallaVan.CallaVan.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NestedViewPager extends ViewPager{

    private int mChildId;

    public NestedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // An id of zero, the default, turns this off; the request on the child also passes up the
        // parent chain to this pager.
        if (mChildId > 0) {
            ViewPager viewPager = (ViewPager) findViewById(mChildId);
            if (viewPager != null) {
                viewPager.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    public void setChildId(int id) {
        mChildId = id;
    }

}
