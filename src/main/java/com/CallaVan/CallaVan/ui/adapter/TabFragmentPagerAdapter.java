/*
 * Serves a MainListFragment, a ListFragment and a MyFragment, created once in the constructor, to
 * a state-saving fragment pager, with tab titles taken from the caller's array. Position n pairs
 * title n with fragment n, and the page count comes from the titles.
 */
package com.CallaVan.CallaVan.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.CallaVan.CallaVan.ui.fragment.ListFragment;
import com.CallaVan.CallaVan.ui.fragment.MainListFragment;
import com.CallaVan.CallaVan.ui.fragment.MyFragment;

import java.util.ArrayList;

public class TabFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles;
    private ArrayList<Fragment> fragments;

    public TabFragmentPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;

        fragments = new ArrayList<Fragment>();
        fragments.add(new MainListFragment());
        fragments.add(new ListFragment());
        fragments.add(new MyFragment());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles array must not hold more entries than the three fragments, because getItem() looks
        // up the fragment by the same position.
        return titles[position];
    }

    @Override
    public int getCount() {
        // Fewer than three titles leave the trailing fragments unshown.
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
