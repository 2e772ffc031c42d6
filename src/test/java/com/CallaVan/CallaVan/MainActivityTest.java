/*
 * Checks under Robolectric that MainActivity, started against the test backend and made visible,
 * shows a tab layout of exactly four tabs with the expected first and last titles.
 */
package com.CallaVan.CallaVan;

import android.support.design.widget.TabLayout;

import com.CallaVan.CallaVan.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTheFourParts() throws Exception {
        Backend.start();
        // setup() runs create, start, resume and post-resume; visible() attaches the window so the
        // tab layout is laid out before it is queried.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TabLayout tabs = activity.findViewById(R.id.main_tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("文章", tabs.getTabAt(0).getText().toString());
        assertEquals("我的", tabs.getTabAt(3).getText().toString());
    }
}
