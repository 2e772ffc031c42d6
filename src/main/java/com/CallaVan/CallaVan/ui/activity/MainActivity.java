/*
 * Builds the four tab fragments once, pairs them by index with the main_tabs string array for
 * titles, and hands them to a ViewPager that the TabLayout then mirrors as tabs.
 */
package com.CallaVan.CallaVan.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.ui.fragment.BookFragment;
import com.CallaVan.CallaVan.ui.fragment.MainFragment;
import com.CallaVan.CallaVan.ui.fragment.MusicFragment;
import com.CallaVan.CallaVan.ui.fragment.MyFragment;

/**
 * The launcher: the app's four parts (articles, books, albums, me) as tabs.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The order must match main_tabs; if that array has fewer than four entries, getPageTitle
        // throws ArrayIndexOutOfBoundsException.
        final Fragment[] fragments = {new MainFragment(), new BookFragment(), new MusicFragment(), new MyFragment()};
        final String[] titles = getResources().getStringArray(R.array.main_tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.main_view_pager);
        // With the limit at the page count, every page is created up front and none is destroyed
        // while swiping.
        viewPager.setOffscreenPageLimit(fragments.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Called only when the FragmentManager holds no fragment for this position; after
                // a restore the adapter reuses the restored ones, not this array.
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.main_tab_layout)).setupWithViewPager(viewPager);
    }
}
