package com.CallaVan.CallaVan.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.CallaVan.CallaVan.ui.fragment.MainListFragment;

import java.util.ArrayList;

public class MainTabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Titles and types are matched by position, so both arrays must keep the same length and
     * order.
     */
    private String[] titles = {"全部", "新闻", "散记", "漫画"};
    /**
     * An empty type string is passed for the first tab.
     */
    private String[] types = {"", "News", "Essay", "Comic"};
    private Context context;
    private ArrayList<MainListFragment> fragments;

    public MainTabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        // Calls beginTransaction() on the fragment manager before building the fragments.
        fm.beginTransaction();
        fragments = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // All four fragments are created up front and are reused for every call to getItem().
            fragments.add(MainListFragment.newInstance(types[i]));
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
