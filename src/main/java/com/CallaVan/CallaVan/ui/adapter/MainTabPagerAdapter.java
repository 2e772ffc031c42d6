package com.CallaVan.CallaVan.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.ag;
import android.support.v4.app.aj;

import com.CallaVan.CallaVan.ui.fragment.MainListFragment;

import java.util.ArrayList;

public class MainTabPagerAdapter extends aj {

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

    public MainTabPagerAdapter(ag fm, Context context) {
        super(fm);
        this.context = context;
        // Calls a() on the fragment manager before building the fragments.
        fm.a();
        fragments = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // All four fragments are created up front and are reused for every call to a().
            fragments.add(MainListFragment.newInstance(types[i]));
        }
    }

    @Override
    public CharSequence c(int position) {
        return titles[position];
    }

    @Override
    public int b() {
        return titles.length;
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }
}
