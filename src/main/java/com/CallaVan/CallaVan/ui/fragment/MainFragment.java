/*
 * Hosts a tab strip over a pager whose pages come from MainTabPagerAdapter, wired up once the view
 * exists. The other overrides supply the layout and otherwise do nothing, with no loading view and
 * no event bus.
 */
package com.CallaVan.CallaVan.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Bind;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.ui.adapter.MainTabPagerAdapter;
import com.CallaVan.CallaVan.ui.fragment.base.BaseFragment;
import com.CallaVan.CallaVan.util.Result;

public class MainFragment extends BaseFragment {
    @Bind(R.id.sliding_tabs_main)
    TabLayout tabLayout;
    @Bind(R.id.viewpager_main)
    ViewPager viewPager;

    private MainTabPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child fragment manager scopes any fragments the adapter adds to this fragment rather
        // than to the activity; built here because the bound views exist only from this point.
        pagerAdapter = new MainTabPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to 10 pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(10);
        // Builds one tab per adapter page and keeps tab and page selection in step; it needs the
        // adapter set first.
        tabLayout.setupWithViewPager(viewPager);
        // Fixed mode gives every tab an equal share of the width, with no horizontal scrolling of
        // the strip.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void onNetworkRetry() {

    }

    @Override
    protected View getLoadingView() {
        return null;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected void onMessageEvent(Result result) {

    }
}
