/*
 * Fills ListFragment's list and swipe-refresh fields from the inflated layout on bind, each a
 * required view cast to its field type, and nulls both on unbind.
 */
package com.CallaVan.CallaVan.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class ListFragment$$ViewBinder<T extends ListFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // A missing id fails the bind with the quoted field name.
        target.rv = finder.castView(finder.findRequiredView(source, R.id.recyclerView_list, "field 'rv'"), R.id.recyclerView_list, "field 'rv'");
        target.refreshLayout = finder.castView(finder.findRequiredView(source,  R.id.refreshLayout_list, "field 'refreshLayout'"), R.id.refreshLayout_list, "field 'refreshLayout'");

    }

    @Override
    public void unbind(T target) {
        // Nulled so no view is held after unbind.
        target.rv = null;
        target.refreshLayout = null;
    }
}
