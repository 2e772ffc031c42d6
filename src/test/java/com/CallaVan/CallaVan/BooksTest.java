/*
 * Drives the app's book screens under Robolectric against the backend that Backend.start launches
 * before each test: the shelf in MainActivity, BookDetailActivity's header and chapter list, the
 * like, share, bookmark and cover actions, and the login checks around them. Tests open screens
 * through the Screens helpers, tap views, and use Backend.waitFor to run the main looper until the
 * HTTP replies have been applied. setUp relabels the active network MOBILE after Backend.start
 * labelled it WIFI. Tests that need a user store a token with Backend.logIn before opening any
 * screen.
 */
package com.CallaVan.CallaVan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.CallaVan.CallaVan.bean.Book;
import com.CallaVan.CallaVan.bean.BookMark;
import com.CallaVan.CallaVan.bean.DefaultBookMark;
import com.CallaVan.CallaVan.ui.activity.LoginActivity;
import com.CallaVan.CallaVan.ui.activity.MainActivity;
import com.CallaVan.CallaVan.ui.activity.book.BookDetailActivity;
import com.CallaVan.CallaVan.ui.activity.book.BookMarkActivity;
import com.CallaVan.CallaVan.ui.activity.book.BookPicActivity;
import com.CallaVan.CallaVan.ui.activity.book.SectionDetailActivity;
import com.CallaVan.CallaVan.util.AppHelper;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import static com.CallaVan.CallaVan.Screens.chapters;
import static com.CallaVan.CallaVan.Screens.findText;
import static com.CallaVan.CallaVan.Screens.openFirstBook;
import static com.CallaVan.CallaVan.Screens.shelf;
import static com.CallaVan.CallaVan.Screens.submitLogin;
import static com.CallaVan.CallaVan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BooksTest {

    /**
     * Set by main() so tests can later read the activity's started intents and fragment manager.
     */
    private MainActivity main;
    /**
     * Its shadow swaps the active network between null (offline) and the saved one.
     */
    private ConnectivityManager cm;
    /**
     * The network present after setup, kept so a test that goes offline can put it back.
     */
    private NetworkInfo online;

    @Before
    public void setUp() throws Exception {
        // Must come first: it labels this same NetworkInfo WIFI, and the lines below then relabel
        // it.
        Backend.start();
        cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        online = cm.getActiveNetworkInfo();
        // named as a phone names it (AppHelper.isWifi reads the type name)
        ReflectionHelpers.setField(online, "mTypeName", "MOBILE");
    }

    /** MainActivity, opened as a person starts the app. */
    private MainActivity main() {
        // setup() runs create, start and resume. visible() attaches the window so the
        // RecyclerViews lay out child rows that tests can count and click.
        return main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    @Test
    public void shelfShowsBooksInTwoColumnsAndOpensOne() throws Exception {
        final RecyclerView rv = shelf(main());
        // Two rows are the backend's two books; counting children waits until the reply is bound,
        // not just received.
        Backend.waitFor(() -> rv.getChildCount() == 2);
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        // Row 1 is the second book, whose id "2" is checked on the started intent below.
        assertEquals("海边的灯塔", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_name_item_book)).getText().toString());
        rv.getChildAt(1).performClick();
        // getNextStartedActivity pops the intent the row click started, so each later call sees a
        // newer one.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", ((Book) open.getSerializableExtra("book")).getId());
        // the tab's view made again (as a pager that lets the page go does) shows the books again
        FragmentManager fm = main.getSupportFragmentManager();
        // Index 1 is taken as the books tab, since shelf(main) below reads that tab's list after
        // it comes back.
        Fragment books = fm.getFragments().get(1);
        // Detach then attach with commitNow destroys and rebuilds the fragment view synchronously,
        // with no pager involved.
        fm.beginTransaction().detach(books).commitNow();
        fm.beginTransaction().attach(books).commitNow();
        final RecyclerView again = shelf(main);
        // again != rv proves a new RecyclerView was made and filled, not the old one reused.
        Backend.waitFor(() -> again != rv && again.getChildCount() == 2);
    }

    @Test
    public void shelfOfflineShowsRetryThatReloads() throws Exception {
        // Going offline before main() builds the activity makes the shelf's first load take its
        // offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
        final RecyclerView rv = shelf(main());
        // The retry text is looked up from the refresh layout's parent because it sits beside that
        // layout, not inside it.
        View retry = findText((View) main.findViewById(R.id.refreshLayout_book_fragment).getParent(), "网络不可用，点击重试");
        // The network is restored before the tap so the reload reaches the backend; the tap itself
        // goes to the text's parent container.
        shadowOf(cm).setActiveNetworkInfo(online);
        ((View) retry.getParent()).performClick();
        Backend.waitFor(() -> rv.getChildCount() == 2);
    }

    @Test
    public void bookPageShowsHeaderAndChaptersAndSorts() throws Exception {
        // openFirstBook returns the controller; get() gives the page for book 1.
        BookDetailActivity a = openFirstBook(main()).get();
        assertEquals("山城旧事", text(a, R.id.tv_book_name_book_detail));
        assertEquals("作者：林默", text(a, R.id.tv_author_book_detail));
        assertEquals("12", text(a, R.id.tv_like_book_detail));
        // Hidden because no reading position has been saved in this test.
        assertEquals(View.GONE, a.findViewById(R.id.rl_continue_book_detial).getVisibility());
        // Position 1 holds the first chapter: getItemCount is 4 for three chapters, so one extra
        // item comes before them. Ascending gives 11 there; after the sort tap, descending gives
        // 13.
        assertEquals("11", chapters(a).getItem(1).getId());
        a.findViewById(R.id.ll_sort_book_detail).performClick();
        assertEquals("倒序", text(a, R.id.tv_sort_book_detail));
        assertEquals("13", chapters(a).getItem(1).getId());
        // Lets the RecyclerView lay out the re-sorted rows; without it, position 1's holder could
        // still show the old order.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) a.findViewById(R.id.rv_book_detail)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals(SectionDetailActivity.class.getName(), read.getComponent().getClassName());
        // Position 1 after the reverse sort is chapter 13, so the reader opens that id.
        assertEquals("13", read.getStringExtra("id"));
    }

    @Test
    public void pushWithOnlyAnIdShowsTheBook() throws Exception {
        Backend.logIn();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("id", "2");
        // Stopping the shared request queue holds the detail request, so the page starts with no
        // book loaded.
        BaseApplication.getRequestQueue().stop();
        final BookDetailActivity a = Robolectric.buildActivity(BookDetailActivity.class, push).setup().visible().get();
        // share before the book has loaded has nothing to show yet
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1, 0);
        // No popup means share did nothing while the book was missing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // Restarting releases the held request so the book arrives.
        BaseApplication.getRequestQueue().start();
        // Waits for both the list (header plus three chapters of book 2) and the header view,
        // since either may be bound first.
        Backend.waitFor(() -> chapters(a).getItemCount() == 4 && a.findViewById(R.id.tv_book_name_book_detail) != null);
        assertEquals("海边的灯塔", text(a, R.id.tv_book_name_book_detail));
        assertEquals("21", chapters(a).getItem(1).getId());
    }

    @Test
    public void unknownBookShowsTheServerMessage() throws Exception {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("id", "99");
        Robolectric.buildActivity(BookDetailActivity.class, push).setup();
        // Id 99 is not in the backend's data; the toast shows the text from the server's reply.
        Backend.waitFor(() -> "图书不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void continueRowOpensTheLastReadChapter() throws Exception {
        // Gson reads the unquoted names leniently, building a saved position in book 1 at chapter
        // 12, offset 3.
        AppHelper.saveDefaultBookMark(new Gson().fromJson("{book:{id:'1'},section:{id:'12'},position:3}", DefaultBookMark.class));
        BookDetailActivity a = openFirstBook(main()).get();
        View row = a.findViewById(R.id.rl_continue_book_detial);
        // Visible because the saved position belongs to this book, id 1.
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals(SectionDetailActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("12", read.getStringExtra("id"));
        // The reader gets all three of book 1's chapters along with the chapter id.
        assertEquals(3, ((ArrayList<?>) read.getSerializableExtra("sectionList")).size());
    }

    @Test
    public void likeCountedTwiceTogglesBack() throws Exception {
        Backend.logIn();
        ActivityController<BookDetailActivity> c = openFirstBook(main());
        final BookDetailActivity a = c.get();
        // back on the page from another screen: the header is built again
        final View before = a.findViewById(R.id.ll_like_book_detail);
        // Pause then resume, as when coming back from another screen.
        c.pause().resume();
        // Waits for a new header instance, so the clicks below reach the current views.
        Backend.waitFor(() -> a.findViewById(R.id.ll_like_book_detail) != before);
        final String likes = a.getString(R.string.book_like_key);
        a.findViewById(R.id.ll_like_book_detail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After only a main-looper idle the count reads 13 (12 + 1), before the server request has
        // finished.
        assertEquals("13", text(a, R.id.tv_like_book_detail));
        // Null is checked first because the liked-ids list under book_like_key may not exist until
        // the first write.
        Backend.waitFor(() -> AppHelper.getStringList(likes) != null && AppHelper.getStringList(likes).contains("1"));
        a.findViewById(R.id.ll_like_book_detail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second tap takes the count back from 13 to 12.
        assertEquals("12", text(a, R.id.tv_like_book_detail));
        // The list is emptied again once the second request completes.
        Backend.waitFor(() -> AppHelper.getStringList(likes).isEmpty());
    }

    @Test
    public void notLoggedInLikeAndShareAreRefused() throws Exception {
        // No token was stored in this test.
        BookDetailActivity a = openFirstBook(main()).get();
        a.findViewById(R.id.ll_like_book_detail).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Two toasts, one for each refused action.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void invalidTokenIsClearedAndLoginOpens() throws Exception {
        // A token the backend does not know, so its reply rejects the like.
        Backend.logIn("stale-token");
        BookDetailActivity a = openFirstBook(main()).get();
        a.findViewById(R.id.ll_like_book_detail).performClick();
        // Waits until the app has removed the stored token after that rejection.
        Backend.waitFor(() -> AppHelper.getToken() == null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareHandsTheBookToTheChosenPlatform() throws Exception {
        Backend.logIn();
        BookDetailActivity a = openFirstBook(main()).get();
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1, 0);
        // The popup is read from the application's shadow, which records the last one shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((ViewGroup) popup.getContentView().findViewById(R.id.ll_platform_share)).getChildAt(0).performClick();
        assertEquals("shared to WEIXIN from BookDetailActivity: 分享九霄志的图书 / 山城旧事 / http://bookserver.example/book/1.html",
                Screens.lastShare());
        // Runs the posted share result, which shows the toast and closes the popup.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
    }

    @Test
    public void bookmarkListOpensAndDeletesABookmark() throws Exception {
        String token = Backend.logIn();
        // Creates a bookmark for chapter 11 at position 5 straight through the API, so the app
        // only learns of it by syncing.
        BookMark mark = new Gson().fromJson(Backend.post("/bookmark/add", "section_id=11&position=5&detail=page&token=" + token)
                .getString("data"), BookMark.class);
        // logged in twice on the login screen, as after 请先登录: the bookmark is stored once
        final int[] synced = new int[1];
        // Counts finished requests to /bookmark/getList, one per login, so each loop step can wait
        // for its own sync.
        BaseApplication.getRequestQueue().addRequestFinishedListener(r -> synced[0] += r.getUrl().endsWith("/bookmark/getList") ? 1 : 0);
        for (int logins = 1; logins <= 2; logins++) {
            submitLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000001", "123456");
            // A final copy of the loop count for the lambda; the wait ends when this login's sync
            // is the one counted.
            final int done = logins;
            Backend.waitFor(() -> synced[0] == done);
        }
        BookDetailActivity a = openFirstBook(main()).get();
        // The bookmark button starts BookMarkActivity; its intent is used to build that screen.
        a.findViewById(R.id.ll_mark_book_detail).performClick();
        final BookMarkActivity m = Robolectric.buildActivity(BookMarkActivity.class, shadowOf(a).getNextStartedActivity()).setup().visible().get();
        // Lets the bookmark list load and lay out before row 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((RecyclerView) m.findViewById(R.id.rv_book_mark)).getChildAt(0);
        assertEquals("第一章 石阶", ((TextView) row.findViewById(R.id.tv_title_book_mark_item)).getText().toString());
        row.performClick();
        Intent read = shadowOf(m).getNextStartedActivity();
        assertEquals("11", read.getStringExtra("id"));
        // The reader receives the same bookmark that the API created, matched by id.
        assertEquals(mark.getId(), ((BookMark) read.getSerializableExtra("bookMark")).getId());
        row.findViewById(R.id.btn_delete_book_mark_item).performClick();
        // Delete first asks through an AlertDialog.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否删除此书签？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The empty hint appears only after the delete has emptied the list.
        Backend.waitFor(() -> m.findViewById(R.id.tv_tine_mark).getVisibility() == View.VISIBLE);
        assertEquals("还没有已保存的书签", text(m, R.id.tv_tine_mark));
        // Empty after one delete also shows the two logins stored the bookmark once; a duplicate
        // would still be there.
        assertTrue(AppHelper.getBookMarks("1").isEmpty());
    }

    @Test
    public void coverIsSavedToStorage() throws Exception {
        BookDetailActivity a = openFirstBook(main()).get();
        // The chapter list's header view opens the cover page.
        chapters(a).getHeaderView().performClick();
        BookPicActivity p = Robolectric.buildActivity(BookPicActivity.class, shadowOf(a).getNextStartedActivity()).setup().visible().get();
        // Where the save is expected to write, named after the book's title.
        final String path = AppHelper.SD_ROOT + AppHelper.APP_FOLDER + "山城旧事.jpg";
        final File saved = new File(path);
        // Removed first so the length check proves this run wrote the file.
        saved.delete();
        p.findViewById(R.id.btn_book_pic).performClick();
        // Waits for any toast, then checks its exact wording and path.
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("保存成功，保存于：" + path, ShadowToast.getTextOfLatestToast());
        assertTrue(saved.length() > 0);
    }
}
