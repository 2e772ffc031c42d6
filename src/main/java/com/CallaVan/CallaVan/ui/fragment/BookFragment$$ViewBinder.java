/*
 * Fills BookFragment's pager, swipe-refresh and grid fields from the inflated layout on bind, each
 * as a required view cast to its field type, and nulls all three on unbind.
 */
package com.CallaVan.CallaVan.ui.fragment;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class BookFragment$$ViewBinder<T extends BookFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // A missing id makes binding fail with the quoted field name rather than leaving the field
        // null.
        target.vp = finder.castView(finder.findRequiredView(source, R.id.vp_book_fragment, "field 'vp'"), R.id.vp_book_fragment, "field 'vp'");
        target.refreshLayout = finder.castView(finder.findRequiredView(source, R.id.refreshLayout_book_fragment, "field 'refreshLayout'"), R.id.refreshLayout_book_fragment, "field 'refreshLayout'");
        target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.recyclerView_book, "field 'recyclerView'"), R.id.recyclerView_book, "field 'recyclerView'");

    }

    @Override
    public void unbind(T target) {
        // Clearing these stops the fragment holding views after unbind.
        target.vp = null;
        target.refreshLayout = null;
        target.recyclerView = null;

    }
}
