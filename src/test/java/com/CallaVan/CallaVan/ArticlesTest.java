/*
 * Robolectric tests of the article lists on MainActivity's group pages, run against Backend. They
 * cover row counts, the Top banner header and its auto-turning, detail URLs chosen by picture
 * quality, and paging and refresh order. They also cover routing of opened push notifications,
 * member-only rows and the offline retry panel. page(i) reaches each group's RecyclerView through
 * the pager's adapter, and rows counts that adapter's items. Waits use Backend.waitFor, because
 * responses come back asynchronously.
 */
package com.CallaVan.CallaVan;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.CallaVan.CallaVan.ui.activity.ArticleDetailActivity;
import com.CallaVan.CallaVan.ui.activity.MainActivity;
import com.CallaVan.CallaVan.ui.activity.book.BookDetailActivity;
import com.CallaVan.CallaVan.ui.adapter.ArticleListAdapter;
import com.CallaVan.CallaVan.ui.adapter.MainTabPagerAdapter;
import com.CallaVan.CallaVan.ui.fragment.MainListFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static com.CallaVan.CallaVan.Screens.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /** MainActivity on its first tab; each group page loads 200 ms after it resumes. */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        main = controller.get();
        // 300 ms passes the 200 ms delay, so every page has sent its first request when start
        // returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The list of group page i (0 全部, 1 新闻, 2 散记, 3 漫画). */
    private RecyclerView page(int i) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_main);
        return (RecyclerView) ((MainTabPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.recyclerView_main);
    }

    private static int rows(RecyclerView rv) {
        return ((ArticleListAdapter) rv.getAdapter()).getItems().size();
    }

    private static String shownUrl(ArticleDetailActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview_article_detail)).getLastLoadedUrl();
    }

    @Test
    public void groupsShowTheirRowsWithTheTopBannerAndPageOnScroll() throws Exception {
        start();
        final RecyclerView all = page(0), comic = page(3);
        // the banner is the list's header on the 全部 page only, and shows the Top articles
        final ArticleListAdapter rowsOfAll = (ArticleListAdapter) all.getAdapter();
        // Page one of 全部 holds 10 rows and 漫画 holds 4; the header must exist and show a Top
        // article title before the test goes on.
        Backend.waitFor(() -> rows(all) == 10 && rows(comic) == 4 && rowsOfAll.getHeaderView() != null
                && findText(rowsOfAll.getHeaderView(), "城市图书馆夜间开放试运行") != null);
        assertNotNull(findText(comic, "云朵搬家公司"));
        assertEquals(0, ((ArticleListAdapter) comic.getAdapter()).getHeaderCount());

        View dots = rowsOfAll.getHeaderView().findViewById(R.id.indicator_viewpager);
        Rect d = new Rect(), t = new Rect();
        dots.getGlobalVisibleRect(d);
        findText(rowsOfAll.getHeaderView(), "城市图书馆夜间开放试运行").getGlobalVisibleRect(t);
        // The indicator dots must be on screen and must not overlap the banner title.
        assertFalse(d.isEmpty() || Rect.intersects(d, t));

        // 高清 opens the plain page
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString(main.getString(R.string.picture_quality_key), "3").commit();
        // Position 1 is the first article row, because the banner header takes position 0 on this
        // page.
        all.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("id"));
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        assertEquals("http://app.example/article/1.html", shownUrl(detail));
        // back from the article, the banner turns on its own again
        ViewPager banner = (ViewPager) rowsOfAll.getHeaderView().findViewById(R.id.vp_fragment);
        controller.pause().stop();
        // The banner item is recorded while the screen is stopped; after resume it must change
        // without any touch.
        int shown = banner.getCurrentItem();
        controller.restart().start().resume();
        Backend.waitFor(() -> banner.getCurrentItem() != shown);

        // a refresh while the next page is still on its way lists page 1 alone, then pages on
        final int[] finished = {0};
        // Counting finished requests while the queue is stopped lets the scroll's page-2 request
        // and the refresh's requests pile up and then finish together.
        BaseApplication.getRequestQueue().addRequestFinishedListener(r -> finished[0]++);
        BaseApplication.getRequestQueue().stop();
        all.scrollBy(0, 100000);
        ((MainListFragment) ((MainTabPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager_main)).getAdapter()).getItem(0)).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        BaseApplication.getRequestQueue().start();
        Backend.waitFor(() -> finished[0] == 3);   // page 2, page 1 and the banner
        // Ten rows prove the refresh replaced the list, even though page 2's response also
        // arrived; the next scroll then adds page 2 for 20 rows.
        assertEquals(10, rows(all));
        all.scrollBy(0, 100000);
        Backend.waitFor(() -> rows(all) == 20);
    }

    @Test
    public void emptyTopGroupShowsTheListWithoutBanner() throws Exception {
        // Reaches Backend's server articles by reflection and removes _top from each, so the Top
        // group comes back empty.
        List<JsonObject> articles = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(Backend.class, "server"), "articles");
        for (JsonObject a : articles) {
            a.remove("_top");
        }
        final boolean[] banner = {false};
        // The flag is set when the Top request finishes, so the header count is checked only after
        // the banner load has ended.
        BaseApplication.getRequestQueue().addRequestFinishedListener(r -> banner[0] |= r.getUrl().endsWith("groupName=Top"));
        start();
        final RecyclerView all = page(0);
        Backend.waitFor(() -> banner[0] && rows(all) == 10);
        assertEquals(0, ((ArticleListAdapter) all.getAdapter()).getHeaderCount());
    }

    @Test
    public void openedPushOpensTheArticleOrBookOfItsId() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // 无图 opens the page without pictures
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.picture_quality_key), "1").commit();
        Intent intent = push("{\"type\":\"article\",\"id\":\"5\"}");
        final ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        // With picture quality 1, the article is loaded from its no-pictures page.
        Backend.waitFor(() -> "http://app.example/article/5.n.html".equals(shownUrl(detail)));
        Intent book = push("{\"type\":\"book\",\"id\":\"1\"}");
        // Only the intent for the book push is checked; the book screen is not built.
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("1", book.getStringExtra("id"));
    }

    /** A push the user opened, as the system hands it to the app's receiver; returns the screen it starts. */
    private static Intent push(String extra) {
        // The broadcast goes to the app's registered receiver; idling runs it, and the activity it
        // starts is read from the application.
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extra));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void memberSeesMemberOnlyArticles() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // userLv 1 is stored before start so the first requests are made as a member; the essay
        // page then shows 6 rows.
        app.getSharedPreferences(app.getString(R.string.user_key), Context.MODE_PRIVATE).edit().putInt("userLv", 1).commit();
        start();
        final RecyclerView essay = page(2);
        Backend.waitFor(() -> rows(essay) == 6);
    }

    @Test
    public void offlineShowsRetryAndATapLoads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        final RecyclerView all = page(0);
        // The retry text is looked up two levels above the list, inside the page's state panel.
        View retry = findText((View) all.getParent().getParent(), "网络不可用，点击重试");
        assertNotNull(retry);
        assertEquals(0, rows(all));
        ((View) retry.getParent()).performClick();
        Backend.waitFor(() -> rows(all) == 10);
        // After the load the panel is hidden, so the retry text is no longer shown.
        assertFalse(retry.isShown());
    }
}
