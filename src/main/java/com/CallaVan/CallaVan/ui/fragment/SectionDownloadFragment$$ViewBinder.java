/*
 * Assigns SectionDownloadFragment's list and pull-to-refresh views by id in bind, casting each to
 * its field's type, and nulls both in unbind. A missing id makes findRequiredView throw.
 */
package com.CallaVan.CallaVan.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class SectionDownloadFragment$$ViewBinder<T extends SectionDownloadFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recyclerView_list, "field 'rv'");
        target.rv = finder.castView(view, R.id.recyclerView_list, "field 'rv'");
        view = finder.findRequiredView(source, R.id.refreshLayout_list, "field 'refreshLayout'");
        target.refreshLayout = finder.castView(view, R.id.refreshLayout_list, "field 'refreshLayout'");
    }

    /**
     * Once these are null, the fragment's setRefreshEnabled does nothing.
     */
    @Override public void unbind(T target) {
        target.rv = null;
        target.refreshLayout = null;
    }
}
