/*
 * Binds MainListFragment's list and refresh layout. bind finds each required view by id in the
 * source and casts it into rv and refreshLayout. unbind sets both back to null, which is why
 * MainListFragment checks refreshLayout for null before use.
 */
package com.CallaVan.CallaVan.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class MainListFragment$$ViewBinder<T extends MainListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView_main, "field 'rv'");
    target.rv = finder.castView(view, R.id.recyclerView_main, "field 'rv'");
    view = finder.findRequiredView(source, R.id.refreshLayout_main, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refreshLayout_main, "field 'refreshLayout'");
  }

  @Override
  public void unbind(T target) {
    target.rv = null;
    target.refreshLayout = null;
  }
}
