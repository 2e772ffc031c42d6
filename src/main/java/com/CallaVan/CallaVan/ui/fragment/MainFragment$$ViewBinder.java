/*
 * Binds MainFragment's tab strip and pager. bind looks up each view by id in the source, failing
 * if one is missing, and casts it into the matching field. unbind clears both fields so the
 * fragment stops holding the views.
 */
package com.CallaVan.CallaVan.ui.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class MainFragment$$ViewBinder<T extends MainFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sliding_tabs_main, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.sliding_tabs_main, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.viewpager_main, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager_main, "field 'viewPager'");
  }

  /**
   * Clears exactly the two fields bind sets; after this, tabLayout and viewPager are null until
   * bind runs again.
   */
  @Override
  public void unbind(T target) {
    target.tabLayout = null;
    target.viewPager = null;
  }
}
