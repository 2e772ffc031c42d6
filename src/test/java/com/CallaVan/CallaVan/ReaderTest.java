package com.CallaVan.CallaVan;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.CallaVan.CallaVan.ui.activity.MainActivity;
import com.CallaVan.CallaVan.ui.activity.book.BookDetailActivity;
import com.CallaVan.CallaVan.ui.activity.book.SectionDetailActivity;
import com.CallaVan.CallaVan.widget.CurlPage;
import com.CallaVan.CallaVan.widget.CurlView;

import com.CallaVan.CallaVan.bean.Section;
import com.CallaVan.CallaVan.util.AppHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /** The intent BookDetailActivity builds for a tap on the first chapter of book 1. */
    private static Intent chapterIntent() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHelper.getBaseUrl() + "/section/getList?book_id=1").openConnection();
        String json = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("data");
        ArrayList<Section> sections = new Gson().fromJson(json, new TypeToken<ArrayList<Section>>() { }.getType());
        return new Intent(RuntimeEnvironment.getApplication(), SectionDetailActivity.class)
                .putExtra("sectionList", sections).putExtra("id", "11");
    }

    private static CurlView open(Intent intent) throws Exception {
        SectionDetailActivity a = Robolectric.buildActivity(SectionDetailActivity.class, intent).setup().visible().get();
        final CurlView curl = (CurlView) a.findViewById(R.id.curl);
        Backend.waitFor(() -> curl.getmPageCurl().getPage().isReady());
        return curl;
    }

    /** The view the reader draws as page index. */
    private static View page(CurlView curl, int index) {
        final View[] shown = new View[1];
        curl.updatePage(new CurlPage(curl.getContext()) {
            @Override
            public void setView(View view, int side) {
                shown[0] = view;
            }
        }, index);
        return shown[0];
    }

    private static void drag(CurlView curl, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        curl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        curl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, 100, 0));
        curl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void chapterIsLaidOutIntoTitledPages() throws Exception {
        CurlView curl = open(chapterIntent());
        System.out.println("W=" + curl.getWidth() + " idx=" + curl.getCurrentIndex());
        for (int i = 0; i < 5; i++) {
            View p = page(curl, i);
            System.out.println(i + " " + (p == null ? null : ((TextView) p.findViewById(R.id.tv_section_name_section_detail)).getText()));
        }
        for (int i = 0; i < 4; i++) {
            drag(curl, curl.getWidth() * 0.9f, curl.getWidth() * 0.1f);
            System.out.println("idx=" + curl.getCurrentIndex());
        }
    }
}
