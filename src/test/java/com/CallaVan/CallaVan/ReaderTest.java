/*
 * Exercises the chapter reader, SectionDetailActivity, under Robolectric: laying a chapter out
 * into titled pages at the chosen text size, the tap-shown bars that switch chapters, storing and
 * reopening the reading position, bookmarks with and without a valid login, and opening a
 * chapter's picture. Each test reaches the chapter through MainActivity, the first book and its
 * first chapter item, then opens the reader with the request queue stopped until layout has run,
 * and waits for the curl view's page to be ready. The fields hold the open reader, so reopening
 * and the after-test method can close it before another one is built.
 */
package com.CallaVan.CallaVan;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.CallaVan.CallaVan.bean.BookMark;
import com.CallaVan.CallaVan.ui.activity.LoginActivity;
import com.CallaVan.CallaVan.ui.activity.MainActivity;
import com.CallaVan.CallaVan.ui.activity.PictureDetailActivity;
import com.CallaVan.CallaVan.ui.activity.book.BookDetailActivity;
import com.CallaVan.CallaVan.ui.activity.book.SectionDetailActivity;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.widget.CurlPage;
import com.CallaVan.CallaVan.widget.CurlView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.CallaVan.CallaVan.Screens.openFirstBook;
import static com.CallaVan.CallaVan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Full text of the first page at the default size; pages start at position 1, so a turn to the
     * second page stores 1 + PAGE1.length(), which the bookmark extra reuses.
     */
    private static final String PAGE1 = "小城的路都是石阶。清晨挑水的人从江边往上走，一步一歇，水桶里的水晃出细碎的光。\n阿远第一次数台阶是七岁，从家门口到学校，一共三百二十一级。后来他长高了，腿长了，台阶却一级也没少。";

    /**
     * Kept so open() and close() can end the previous reader before building another.
     */
    private ActivityController<SectionDetailActivity> controller;
    private SectionDetailActivity reader;
    private CurlView curl;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /** Leaving the reader, as the back key does: it stops listening on the event bus. */
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /** MainActivity -> books tab -> the first book -> its first chapter (text, picture, text). */
    private static Intent chapterIntent() throws Exception {
        BookDetailActivity book = openFirstBook(Robolectric.buildActivity(MainActivity.class).setup().get()).get();
        // Idling lets the book detail bind its list before the view holder at adapter position 1
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) book.findViewById(R.id.rv_book_detail)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Returns the started intent rather than launching it, so a test can open the reader in
        // its own way.
        return shadowOf(book).getNextStartedActivity();
    }

    private void open(Intent intent) throws Exception {
        // laid out before the chapter arrives, as on a phone
        BaseApplication.getRequestQueue().stop();
        // Any earlier reader is closed first, so only one stays subscribed while the new one
        // loads.
        if (controller != null) {
            close();
        }
        controller = Robolectric.buildActivity(SectionDetailActivity.class, intent).setup();
        reader = controller.get();
        // 100 ms of main looper time lets layout run while no reply can arrive; restarting the
        // queue afterwards makes the chapter arrive after layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        BaseApplication.getRequestQueue().start();
        curl = (CurlView) reader.findViewById(R.id.curl);
        // Tests read pages only after the curl view's current page is ready.
        Backend.waitFor(() -> curl.getmPageCurl().getPage().isReady());
    }

    /** The view the reader draws as page index. */
    private View page(int index) {
        final View[] drawn = new View[1];
        // Fills a throwaway CurlPage whose override captures the view instead of drawing it, so
        // any page's text can be read without turning to it; the result stays null if setView is
        // never called.
        curl.updatePage(new CurlPage(reader) {
            @Override
            public void setView(View view, int side) {
                drawn[0] = view;
            }
        }, index);
        return drawn[0];
    }

    /** A drag across the page from right to left: the next page. */
    private void turn() {
        // All three events share one timestamp; the drag runs from x 300 to x 20 along y 200,
        // right to left, which the reader takes as the next page.
        long t = SystemClock.uptimeMillis();
        curl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        curl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200, 0));
        curl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 200, 0));
    }

    /** A tap; ButterKnife takes the next one only after the main thread ran. */
    private void click(int id) {
        reader.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void toggleBookMark() {
        // The bookmark item lives on the toolbar, so the bars are shown first; item id 1 toggles
        // the bookmark for the current page.
        click(R.id.btn_menu_section_detail);
        ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1, 0);
    }

    @Test
    public void chapterIsLaidOutIntoTitledPagesAtTheChosenSize() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Written before opening, since the reader reads the size preference when it lays the
        // chapter out; at "150" the body text measures 22 px.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.text_size_key), "150").commit();
        open(chapterIntent());
        View first = page(0);
        assertEquals("第一章 石阶 第1页", text(first, R.id.tv_section_name_section_detail));
        assertEquals(PAGE1, text(first, R.id.tv_txt_section_detail));
        assertEquals(22f, ((TextView) first.findViewById(R.id.tv_txt_section_detail)).getTextSize(), 0.1f);
        assertEquals("第一章 石阶 第2页", text(page(1), R.id.tv_section_name_section_detail));
        // The second page holds the chapter's picture.
        assertTrue(page(1).findViewById(R.id.img_img_section_detail) != null);
        turn();
        turn();
        // Two right-to-left drags move from index 0 to index 2.
        assertEquals(2, curl.getCurrentIndex());
        assertEquals("第一章 石阶 第3页", text(page(2), R.id.tv_section_name_section_detail));
    }

    @Test
    public void middleTapShowsBarsThatChangeChapter() throws Exception {
        Intent chapter = chapterIntent();
        // a tap before the chapter has come shows no bars
        BaseApplication.getRequestQueue().stop();
        controller = Robolectric.buildActivity(SectionDetailActivity.class, chapter).setup();
        // The chapter has not arrived, so the tap must leave the bar hidden.
        controller.get().findViewById(R.id.btn_menu_section_detail).performClick();
        assertEquals(View.GONE, controller.get().findViewById(R.id.rl_toolbar_section_detail).getVisibility());
        // opened from a bookmark on the second page
        open(chapter.putExtra("bookMark", new Gson().fromJson("{section:{id:'11'},position:" + (1 + PAGE1.length()) + "}", BookMark.class)));
        assertEquals(1, curl.getCurrentIndex());
        // Saved to check that, on coming back, the chapter is laid out the same way.
        String last = text(page(2), R.id.tv_txt_section_detail);
        View bar = reader.findViewById(R.id.rl_toolbar_section_detail);
        click(R.id.btn_menu_section_detail);
        assertEquals(View.VISIBLE, bar.getVisibility());
        click(R.id.btn_previous_section_detail);
        // The first chapter has no previous one, so only a toast appears.
        assertEquals("没有上一章了", ShadowToast.getTextOfLatestToast());
        // the next chapter opens at its start, and back in this one its pages are as before
        click(R.id.btn_next_section_detail);
        Backend.waitFor(() -> text(page(0), R.id.tv_txt_section_detail).startsWith("江边"));
        assertEquals("第二章 江边 第1页", text(page(0), R.id.tv_section_name_section_detail));
        assertEquals(0, curl.getCurrentIndex());
        click(R.id.btn_previous_section_detail);
        // Coming back waits until page 0 again holds PAGE1.
        Backend.waitFor(() -> PAGE1.equals(text(page(0), R.id.tv_txt_section_detail)));
        assertEquals(last, text(page(2), R.id.tv_txt_section_detail));
        click(R.id.btn_menu_section_detail);
        // A second menu tap hides the bar.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void pageTurnIsStoredAndReopenedThere() throws Exception {
        open(chapterIntent());
        turn();
        // One turn stores section 11 at the second page's start position as the book's default
        // bookmark.
        assertEquals("11", AppHelper.getDefaultBookMark("1").getSection().getId());
        assertEquals(1 + PAGE1.length(), AppHelper.getDefaultBookMark("1").getPosition());
        open(chapterIntent());
        // Reopening the chapter starts on the stored page, index 1.
        assertEquals(1, curl.getCurrentIndex());
        turn();
        int start = AppHelper.getDefaultBookMark("1").getPosition();
        // Indexes 2 and 3 are the pages the next two turns pass, so their combined text length is
        // how far the position must advance.
        String read = text(page(2), R.id.tv_txt_section_detail) + text(page(3), R.id.tv_txt_section_detail);
        turn();
        turn();
        // the position runs on by the text read, so it stays within the chapter
        assertEquals(start + read.length(), AppHelper.getDefaultBookMark("1").getPosition());
        String at = text(page(4), R.id.tv_txt_section_detail);
        Context app = RuntimeEnvironment.getApplication();
        // At size 80 the pages differ, so the reopened page is found by text: it must hold the
        // first ten characters of the page that was shown.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.text_size_key), "80").commit();
        open(chapterIntent());
        assertTrue(text(page(curl.getCurrentIndex()), R.id.tv_txt_section_detail).contains(at.substring(0, 10)));
    }

    @Test
    public void chapterArrivingBeforeLayoutIsSplitIntoPages() throws Exception {
        final boolean[] replied = new boolean[1];
        // Flags when the chapter-body request finishes, whatever its result.
        BaseApplication.getRequestQueue().addRequestFinishedListener(r -> replied[0] |= r.getUrl().endsWith("/sectionbody/getDetail"));
        // the chapter's reply is handled before visible() lays the reader out
        controller = Robolectric.buildActivity(SectionDetailActivity.class, chapterIntent()).create().start().postCreate(null).resume();
        Backend.waitFor(() -> replied[0]);
        reader = controller.visible().get();
        curl = (CurlView) reader.findViewById(R.id.curl);
        Backend.waitFor(() -> curl.getmPageCurl().getPage().isReady());
        // the last block's pages hold many lines each, the last of them the chapter's end
        assertTrue(text(page(4), R.id.tv_txt_section_detail).endsWith("只是走的人不一样了。"));
    }

    @Test
    public void secondReaderLeavesTheFirstOnItsPage() throws Exception {
        Intent chapter = chapterIntent();
        open(chapter);
        String shown = text(page(0), R.id.tv_txt_section_detail);
        // Paused and stopped but not destroyed, so this reader keeps its place while a second one
        // opens.
        ActivityController<SectionDetailActivity> first = controller.pause().stop();
        // a push opens another reader on top; the first stays registered on the event bus
        BaseApplication.getRequestQueue().stop();
        controller = Robolectric.buildActivity(SectionDetailActivity.class, chapter).setup();
        BaseApplication.getRequestQueue().start();
        CurlView second = (CurlView) controller.get().findViewById(R.id.curl);
        // each reader measures its own chapter once, so the main thread comes to rest
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time, sleeping while idle so background replies can
        // land, until the second reader is ready and nothing is queued; more than 1000 tasks or 15
        // seconds fails the test.
        long end = System.currentTimeMillis() + 15000;
        for (int tasks = 0; !(main.isIdle() && second.getmPageCurl().getPage().isReady()); ) {
            assertTrue("the readers keep measuring", tasks < 1000 && System.currentTimeMillis() < end);
            if (main.isIdle()) {
                Thread.sleep(20);
            } else {
                main.runOneTask();
                tasks++;
            }
        }
        // Destroys the second reader; the curl field still points at the first reader's view,
        // since open() was not used for the second.
        close();
        controller = first.restart().start().resume();
        assertEquals(0, curl.getCurrentIndex());
        // The first reader must still be on index 0, showing the same text.
        assertEquals(shown, text(page(0), R.id.tv_txt_section_detail));
    }

    @Test
    public void bookmarkTogglesOnAndOff() throws Exception {
        // The token is kept to query the backend's bookmark list directly.
        String token = Backend.logIn();
        open(chapterIntent());
        toggleBookMark();
        Backend.waitFor(() -> AppHelper.getBookMarks("1").size() == 1);
        BookMark mark = AppHelper.getBookMarks("1").get(0);
        // The bookmark stores the first 20 characters of the page and its start position, 1.
        assertEquals(PAGE1.substring(0, 20), mark.getDetail());
        assertEquals(1, mark.getPosition());
        assertEquals(1, Backend.post("/bookmark/getList", "token=" + token).getJSONArray("data").length());
        ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1, 0);
        Backend.waitFor(() -> AppHelper.getBookMarks("1").isEmpty());
        assertEquals(0, Backend.post("/bookmark/getList", "token=" + token).getJSONArray("data").length());
    }

    @Test
    public void bookmarkNeedsAValidLogin() throws Exception {
        open(chapterIntent());
        toggleBookMark();
        // Without a login the prompt comes at once, with no request, and LoginActivity is started.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        // A token the backend rejects: the failed request clears the stored token and leaves no
        // bookmark.
        Backend.logIn("stale-token");
        ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1, 0);
        Backend.waitFor(() -> AppHelper.getToken() == null);
        assertTrue(AppHelper.getBookMarks("1").isEmpty());
    }

    @Test
    public void pictureButtonOpensThePicture() throws Exception {
        open(chapterIntent());
        // The picture is on the second page, so the reader turns there before showing the bars.
        turn();
        click(R.id.btn_menu_section_detail);
        click(R.id.img_picture_section_detail);
        Intent show = shadowOf(reader).getNextStartedActivity();
        assertEquals("http://server.example/APPServer/upload/book1/p1.png", show.getStringExtra("url"));
        PictureDetailActivity p = Robolectric.buildActivity(PictureDetailActivity.class, show).setup().get();
        final ImageView img = (ImageView) p.findViewById(R.id.img_picture_detail);
        // The wait ends only when the loaded picture's drawable is 40 px wide, so a placeholder
        // does not count.
        Backend.waitFor(() -> img.getDrawable().getIntrinsicWidth() == 40);
    }
}
