/*
 * Drives book and song downloads under Robolectric: BookDetailActivity's download action,
 * BookDownloadService fetching each chapter and its pictures into app storage, the notification it
 * posts, and the 我的下载 screen's book and music tabs with their delete confirmations. setUp starts a
 * fresh backend and opens MainActivity, leaving the network labelled WIFI. Tests stop and restart
 * the shared Volley request queue to freeze a download at a chosen point, and read the
 * BookDownloadService log tag to see which chapters were fetched. A finished book shows 删除 and has
 * status 3 in AppHelper.getDownloadBooks.
 */
package com.CallaVan.CallaVan;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.CallaVan.CallaVan.bean.Book;
import com.CallaVan.CallaVan.bean.DownloadBook;
import com.CallaVan.CallaVan.bean.DownloadSong;
import com.CallaVan.CallaVan.service.BookDownloadService;
import com.CallaVan.CallaVan.ui.activity.LoginActivity;
import com.CallaVan.CallaVan.ui.activity.MainActivity;
import com.CallaVan.CallaVan.ui.activity.book.BookDetailActivity;
import com.CallaVan.CallaVan.ui.activity.book.SectionDetailActivity;
import com.CallaVan.CallaVan.ui.activity.setting.DownloadActivity;
import com.CallaVan.CallaVan.ui.fragment.BookDownloadFragment;
import com.CallaVan.CallaVan.ui.fragment.MusicDownloadFragment;
import com.CallaVan.CallaVan.util.AppHelper;
import com.android.volley.Request;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.CallaVan.CallaVan.Screens.chapters;
import static com.CallaVan.CallaVan.Screens.openFirstBook;
import static com.CallaVan.CallaVan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * Built fresh in setUp; openDownloads and the shelf taps start from it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    /**
     * Every file these tests check lives under the app folder on the storage root.
     */
    private static String path(String sub) {
        return AppHelper.SD_ROOT + AppHelper.APP_FOLDER + sub;
    }

    /**
     * idleFor advances the looper clock by 300 ms, so delayed tasks such as dialog dismissal and
     * tab changes run too.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * The download button is inside the chapter list's header view.
     */
    private static void tapDownload(BookDetailActivity a) {
        chapters(a).getHeaderView().findViewById(R.id.ll_download_book_detail).performClick();
    }

    /**
     * The header's download text, which goes 下载 then 下载中 then 删除.
     */
    private static String label(BookDetailActivity a) {
        return text(chapters(a).getHeaderView(), R.id.tv_download_book_detail);
    }

    /** MyFragment's 我的下载 row, then the tab given (null: the default one); returns that tab's fragment view. */
    private View openDownloads(Integer tab, Class<? extends Fragment> fragment) {
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(3).select();
        // Tab 3 is selected first so MyFragment's 我的下载 row exists to click.
        main.findViewById(R.id.rl_download_my).performClick();
        DownloadActivity d = Robolectric.buildActivity(DownloadActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        // A null tab keeps whichever tab DownloadActivity opens on.
        if (tab != null) {
            d.findViewById(tab).performClick();
        }
        // Lets the tab switch and its list load before the fragments are searched.
        settle();
        // Finds the tab by fragment class, not by index, and fails if none matches.
        for (Fragment f : d.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + fragment.getSimpleName());
    }

    /** Checks the dialog's question and answers 是. */
    private static void confirm(String question) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // The positive button is 是; settle below lets its work and the list refresh finish.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void tapRowButton(View list) {
        // Both tabs use the id rv_music_download for their list; row 0's button must read 删除
        // (finished) before it is tapped.
        View button = ((RecyclerView) list.findViewById(R.id.rv_music_download)).getChildAt(0).findViewById(R.id.btn_download_item);
        assertEquals("删除", ((TextView) button).getText().toString());
        button.performClick();
    }

    @Test
    public void bookDownloadsWithLocalPicturesShowsDoneAndRowDeletesIt() throws Exception {
        // Stores the token without asking the server.
        Backend.logIn("t");
        // Removed so the picture checks below prove this download wrote them.
        AppHelper.deleteDirectory(path("pic"));
        final BookDetailActivity a = openFirstBook(main).get();
        // the download's requests wait until 我的下载 is open
        BaseApplication.getRequestQueue().stop();
        // With the queue stopped, the service's chapter requests wait.
        tapDownload(a);
        confirm("是否开始下载图书？");
        // The label changes at once, before any chapter has been fetched.
        assertEquals("下载中", label(a));
        View list = openDownloads(R.id.rl_book_download, BookDownloadFragment.class);
        // The row already shows 下载中 while the queue is still held.
        TextView rowButton = (TextView) ((RecyclerView) list.findViewById(R.id.rv_music_download)).getChildAt(0).findViewById(R.id.btn_download_item);
        assertEquals("下载中", rowButton.getText().toString());
        // Releases the held requests so the download runs.
        BaseApplication.getRequestQueue().start();
        // Waits until both the page label and the row button show 删除.
        Backend.waitFor(() -> label(a).equals("删除") && rowButton.getText().toString().equals("删除"));
        assertEquals(3, AppHelper.getDownloadBooks().get(0).getStatus());
        // i = 1..3 checks chapters 11, 12 and 13: each saved chapter's sectionBlocks points at its
        // local picture file p1..p3, and that file is not empty.
        for (int i = 1; i <= 3; i++) {
            String body = new String(Files.readAllBytes(new File(path("book/1/1" + i)).toPath()), "UTF-8");
            String blocks = new JSONObject(body).getString("sectionBlocks");
            assertTrue(blocks, blocks.contains("\"file://" + path("pic/book1/p" + i + ".png") + "\""));
            assertTrue(new File(path("pic/book1/p" + i + ".png")).length() > 0);
        }
        final NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification's title ends as 下载完成; it can lag behind the label, hence the
        // wait.
        Backend.waitFor(() -> "下载完成".equals(shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE)));
        Notification done = shadowOf(nm).getAllNotifications().get(0);
        // Tapping the notification opens DownloadActivity.
        assertEquals(DownloadActivity.class.getName(), shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());

        ((RecyclerView) list.findViewById(R.id.rv_music_download)).getChildAt(0).performClick();
        // The row's intent is read from the application's shadow; it opens book 1.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("1", ((Book) open.getSerializableExtra("book")).getId());
        tapRowButton(list);
        confirm("是否删除已下载的图书？");
        // Deleting removes the book/1 folder and the saved entry, and the tab shows its empty
        // hint.
        assertFalse(new File(path("book/1")).exists());
        assertTrue(AppHelper.getDownloadBooks().isEmpty());
        TextView hint = (TextView) list.findViewById(R.id.tv_tine_download);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("还没有已下载的图书", hint.getText().toString());
    }

    @Test
    public void bookDownloadsEachChapterOnceWhileAChapterIsRead() throws Exception {
        Backend.logIn("t");
        // Collects exceptions from any thread during the download; the old handler is put back in
        // finally so later tests are unaffected.
        final List<Throwable> thrown = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            final BookDetailActivity a = openFirstBook(main).get();
            tapDownload(a);
            confirm("是否开始下载图书？");
            // 第二章 opens in the reader while the book downloads; the replies queue up meanwhile
            ((RecyclerView) a.findViewById(R.id.rv_book_detail)).findViewHolderForAdapterPosition(2).itemView.performClick();
            // Building the reader for position 2 (chapter 12) loads that chapter while the service
            // downloads the book.
            Robolectric.buildActivity(SectionDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup();
            Backend.waitFor(() -> label(a).equals("删除"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        List<String> fetched = new ArrayList<>();
        // Keeps only the service's GetDetail lines, one logged per chapter fetch.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BookDownloadService")) {
            if (item.msg.startsWith("GetDetail")) {
                fetched.add(item.msg);
            }
        }
        // Exactly one fetch each for 11, 12 and 13, in order: the reader's load of chapter 12 did
        // not add a second fetch.
        assertEquals("[GetDetail,id = 11, GetDetail,id = 12, GetDetail,id = 13]", fetched.toString());
        assertEquals(3, AppHelper.getDownloadBooks().get(0).getStatus());
        // The collected exceptions become the message if any were thrown.
        assertTrue(thrown.toString(), thrown.isEmpty());
    }

    private static String notificationTitle(Context c) {
        // Title of the first notification posted, which the download updates as it runs.
        return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void failedChapterIsFetchedAgainByTheNextDownload() throws Exception {
        Backend.logIn("t");
        // Saved so the backend can be reached again after the break below.
        String port = System.getProperty("http.proxyPort");
        ActivityController<BookDetailActivity> first = openFirstBook(main);
        System.setProperty("http.proxyPort", "1");   // the network is gone
        tapDownload(first.get());
        confirm("是否开始下载图书？");
        // The failed pass ends with the notification title 下载失败.
        Backend.waitFor(() -> "下载失败".equals(notificationTitle(main)));
        System.setProperty("http.proxyPort", port);
        first.pause().stop().destroy();   // Back, so only the second book takes the next add broadcast
        // Shelf row 1 opens book 2.
        Screens.shelf(main).getChildAt(1).performClick();
        final BookDetailActivity second = Robolectric.buildActivity(BookDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        // Waits for book 2's header and its four list items.
        Backend.waitFor(() -> chapters(second).getItemCount() == 4 && second.findViewById(R.id.tv_book_name_book_detail) != null);
        tapDownload(second);
        confirm("是否开始下载图书？");
        Backend.waitFor(() -> label(second).equals("删除"));
        // Entry 0 reaching status 3 means the chapters that failed in the first pass were fetched
        // again here.
        assertEquals(3, AppHelper.getDownloadBooks().get(0).getStatus());
    }

    @Test
    public void cancelledChapterLeavesItsBookUnfinished() throws Exception {
        Backend.logIn("t");
        BookDetailActivity a = openFirstBook(main).get();
        // Holds the requests so chapter 11 is still in flight when the cancel arrives.
        BaseApplication.getRequestQueue().stop();
        tapDownload(a);
        confirm("是否开始下载图书？");
        a.sendBroadcast(new Intent("com.CallaVan.CallaVan.service.CANCEL").putExtra("Id", "1"));   // 第一章 is being fetched
        // Delivers the broadcast to the service before the queue restarts.
        settle();
        BaseApplication.getRequestQueue().start();
        Backend.waitFor(() -> "下载完成".equals(notificationTitle(a)));
        // 66 is two of three chapters as a truncated percentage: 2 × 100 / 3 = 66.
        assertEquals(66, AppHelper.getDownloadBooks().get(0).getProgressNum());   // 第二章 and 第三章
        // Status 0, not 3, so the book is left unfinished.
        assertEquals(0, AppHelper.getDownloadBooks().get(0).getStatus());
    }

    /** The first book's 下载 and 是 with the replies held; the main thread runs until the service logs step, and there the system stops the service. */
    private void stopDownloadServiceAt(String step) throws Exception {
        Backend.logIn("t");
        // The queue is held below so no chapter reply can arrive before the service is stopped.
        BookDetailActivity a = openFirstBook(main).get();
        BaseApplication.getRequestQueue().stop();
        tapDownload(a);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs one main-thread task at a time until the step is logged; the cap of 100 ends the
        // loop if it never is.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("BookDownloadService").stream().noneMatch(l -> l.msg.equals(step)); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ((BookDownloadService) ReflectionHelpers.getField(a, "downloadService")).onDestroy();
        // Restarted only after onDestroy, so any held replies reach a stopped service.
        BaseApplication.getRequestQueue().start();
    }

    @Test
    public void serviceStoppedWithAPassQueuedDropsIt() throws Exception {
        // Stops the service at startDownload, before any chapter request is sent.
        stopDownloadServiceAt("startDownload");
        shadowOf(Looper.getMainLooper()).idle();
        // No GetDetail line at all shows the queued pass was dropped.
        assertTrue(ShadowLog.getLogsForTag("BookDownloadService").stream().noneMatch(l -> l.msg.startsWith("GetDetail")));
    }

    @Test
    public void serviceStoppedWhileAChapterLoadsDropsItsReply() throws Exception {
        // A list that the finished listener adds to and that waitFor reads.
        final List<Request<?>> finished = new CopyOnWriteArrayList<>();
        BaseApplication.getRequestQueue().addRequestFinishedListener(finished::add);
        // Stops the service after chapter 11's request has been issued.
        stopDownloadServiceAt("GetDetail,id = 11");
        // Passes once a request tagged BookDownloadService has finished, so its reply was handled
        // after the stop.
        Backend.waitFor(() -> finished.stream().anyMatch(r -> "BookDownloadService".equals(r.getTag())));
    }

    @Test
    public void bookDetailDeletesADownloadedBook() throws Exception {
        Backend.logIn("t");
        // Writes chapter 11 as "{}" so the book/1 folder exists for the delete to remove.
        AppHelper.saveFile("{}", "book" + File.separator + "1", "11");
        DownloadBook done = new DownloadBook();
        done.setId("1");
        // Status 3 marks the saved entry as finished, so the page opens showing 删除.
        done.setStatus(3);
        AppHelper.saveDownloadBooks(new ArrayList<>(Collections.singletonList(done)));
        BookDetailActivity a = openFirstBook(main).get();
        assertEquals("删除", label(a));
        tapDownload(a);
        confirm("是否删除已下载的图书？");
        // After the delete, the label goes back to 下载.
        assertEquals("下载", label(a));
        assertFalse(new File(path("book/1")).exists());
        assertTrue(AppHelper.getDownloadBooks().isEmpty());
    }

    @Test
    public void downloadAsksToLogInFirst() throws Exception {
        // No token was stored, so the download is refused.
        BookDetailActivity a = openFirstBook(main).get();
        tapDownload(a);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void musicTabDeletesASongWithItsFile() throws Exception {
        // The song file lives in a folder named after the album and is named after the song.
        File mp3 = new File(path("晨光"), "晨光序曲.mp3");
        mp3.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists; either way it must be present.
        assertTrue(mp3.createNewFile() || mp3.exists());
        DownloadManager.Request finished = new DownloadManager.Request(Uri.parse("http://app.example/music/11.mp3"));
        DownloadSong song = new DownloadSong();
        song.setAlbumName("晨光");
        song.setSongName("晨光序曲");
        // The DownloadManager id links this saved song to the shadowed request.
        song.setDownloadId(((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(finished));
        shadowOf(finished).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // 3 << 20 is 3,145,728 bytes; with all of it received, the row reads 3M/3M.
        shadowOf(finished).setTotalSize(3 << 20);
        shadowOf(finished).setBytesSoFar(3 << 20);
        // and below it a song still downloading
        DownloadManager.Request running = new DownloadManager.Request(Uri.parse("http://app.example/music/12.mp3"));
        DownloadSong next = new DownloadSong();
        // This second song has no names set; only its download id and progress are used.
        next.setDownloadId(((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(running));
        shadowOf(running).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(running).setTotalSize(3 << 20);
        // 1 << 20 of 3 << 20 received, shown below as 1M/3M.
        shadowOf(running).setBytesSoFar(1 << 20);
        AppHelper.saveDownloadSongs(new ArrayList<>(Arrays.asList(song, next)));
        // A null tab keeps the default, which here is the music tab.
        View list = openDownloads(null, MusicDownloadFragment.class);
        // The first matching view in the list is row 0, the finished song.
        assertEquals("3M/3M", text(list, R.id.tv_progressbar_download_item));
        tapRowButton(list);
        confirm("是否删除已下载的歌曲？");
        // Deleting the song also deletes its mp3 file.
        assertFalse(mp3.exists());
        assertEquals(1, AppHelper.getDownloadSongs().size());
        // row 0 now shows the running song, with its progress
        View row = ((RecyclerView) list.findViewById(R.id.rv_music_download)).getChildAt(0);
        // The running song moves up to row 0 and shows 下载中 with its progress bar visible.
        assertEquals("下载中", text(row, R.id.btn_download_item));
        assertEquals("1M/3M", text(row, R.id.tv_progressbar_download_item));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_progressbar_download_item).getVisibility());
    }
}
