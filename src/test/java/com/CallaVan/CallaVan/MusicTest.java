/*
 * Drives the music screens under Robolectric against the test backend: the album grid on the main
 * screen's third tab, album detail lists, the player service with its screen and notification, and
 * each song row's menu for like, download and share, plus saving an album cover. setUp starts the
 * backend, registers three-minute media info for songs 11 to 14, and hooks every created
 * ShadowMediaPlayer so the field player always tracks the newest one. Helpers open an album by id
 * and wait for its rows, open a row's popup menu, and name the file currently playing. Tests check
 * each action through that name, toasts, started intents, preferences and system service shadows.
 */
package com.CallaVan.CallaVan;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.CallaVan.CallaVan.bean.DownloadSong;
import com.CallaVan.CallaVan.bean.MusicMessageEvent;
import com.CallaVan.CallaVan.service.MusicPlayerService;
import com.CallaVan.CallaVan.ui.activity.LoginActivity;
import com.CallaVan.CallaVan.ui.activity.MainActivity;
import com.CallaVan.CallaVan.ui.activity.music.AlbumDetailActivity;
import com.CallaVan.CallaVan.ui.activity.music.AlbumPicActivity;
import com.CallaVan.CallaVan.ui.activity.music.MusicPlayerActivity;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.util.Constants;
import com.CallaVan.CallaVan.util.TimeUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static com.CallaVan.CallaVan.Screens.click;
import static com.CallaVan.CallaVan.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * Application context, fetched again in setUp for each test.
     */
    private Context app;
    /**
     * Shadow of the most recently created MediaPlayer, set by the create listener; null until the
     * service builds a player, which playing() guards against.
     */
    private ShadowMediaPlayer player;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Each song URL gets a 180000 ms duration and 0 ms preparation delay, so players prepare
        // at once and report three minutes, which the player screen later shows as 03:00.
        for (String id : new String[]{"11", "12", "13", "14"}) {
            ShadowMediaPlayer.addMediaInfo(song(id), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        // A device answers getDuration() before any source with 0; the shadow needs media info for it.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            // Overwritten for every new player, so after a stop, next song or restart the field
            // follows whichever player the service created last.
            player = shadow;
            shadow.doSetDataSource(song("11"));
        });
    }

    /**
     * Builds the same DataSource key used with addMediaInfo, so the shadow finds the media info
     * when the app sets this URL as a source.
     */
    private DataSource song(String id) {
        return DataSource.toDataSource(app, Uri.parse("http://app.example/music/" + id + ".mp3"));
    }

    /** The album a push opens (only its id), once its songs are listed. */
    private AlbumDetailActivity openAlbum(String id) throws Exception {
        AlbumDetailActivity a = Robolectric.buildActivity(AlbumDetailActivity.class,
                new Intent().putExtra("id", id)).setup().visible().get();
        // Child 0 is the album header (clicking it opens the cover) and songs start at child 1, so
        // more than two children means the header and at least two songs are bound.
        Backend.waitFor(() -> songs(a).getChildCount() > 2);
        return a;
    }

    private static RecyclerView songs(AlbumDetailActivity a) {
        return (RecyclerView) a.findViewById(R.id.rv_album_detail);
    }

    /** The popup menu of a song row (row 1 is the first song). */
    private PopupWindow menu(AlbumDetailActivity a, int row) {
        // Clicks the row's more icon, then takes the latest popup window recorded by the
        // application shadow, which is the menu just shown.
        click(songs(a).getChildAt(row).findViewById(R.id.img_more_song_list));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private String playing() {
        // Gives the last path segment, such as 12.mp3, only while the tracked player is STARTED; a
        // paused, stopped, preparing or absent player gives null.
        return player != null && player.getState() == ShadowMediaPlayer.State.STARTED
                ? player.getSourceUri().getLastPathSegment() : null;
    }

    @Test
    public void musicTabShowsAlbumsAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ((TabLayout) main.findViewById(R.id.main_tab_layout)).getTabAt(2).select();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerView_music);
        // The backend lists exactly two albums, so the wait ends once both items are bound.
        Backend.waitFor(() -> grid.getChildCount() == 2);
        assertEquals("夜航", text(grid.getChildAt(1), R.id.tv_name_item_album));
        click(grid.getChildAt(0));
        // Robolectric records the started intent instead of launching it, so the test checks its
        // extras and then builds the detail screen from that same intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("1", open.getStringExtra("id"));
        // The release date travels as a millisecond timestamp string, not as formatted text.
        assertEquals("1714608000000", open.getStringExtra("releaseDate"));
        AlbumDetailActivity a = Robolectric.buildActivity(AlbumDetailActivity.class, open).setup().visible().get();
        Backend.waitFor(() -> songs(a).getChildCount() > 2);
        assertEquals("共4首", text(a, R.id.tv_song_count_album_detail));
        // The header row must span the full list width, and the release date must fit on one line.
        assertEquals(songs(a).getWidth(), songs(a).getChildAt(0).getWidth());
        assertEquals(1, ((TextView) a.findViewById(R.id.tv_release_date_album_detail)).getLineCount());
        assertEquals("第一缕光", text(songs(a).getChildAt(1), R.id.tv_song_name_song_list));
    }

    @Test
    public void pushedAlbumTakesItsDetailsFromTheSongs() throws Exception {
        // Only the id is in the intent, as from a push, so name, release date and song count must
        // all come from the fetched songs.
        AlbumDetailActivity a = openAlbum("2");
        assertEquals("夜航", text(a, R.id.tv_album_name_album_detail));
        assertEquals("上架时间:" + TimeUtils.formatDate(1716336000000L), text(a, R.id.tv_release_date_album_detail));
        assertEquals("共3首", text(a, R.id.tv_song_count_album_detail));
        assertEquals(songs(a).getWidth(), songs(a).getChildAt(0).getWidth());
        assertEquals(1, ((TextView) a.findViewById(R.id.tv_release_date_album_detail)).getLineCount());
    }

    @Test
    public void unknownAlbumShowsTheMessage() throws Exception {
        // Album 9 is unknown to the backend; the reply arrives asynchronously, so the toast is
        // awaited rather than asserted at once.
        Robolectric.buildActivity(AlbumDetailActivity.class, new Intent().putExtra("id", "9")).setup();
        Backend.waitFor(() -> "专辑不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Live threads of a non-daemon java.util.Timer: the player service's progress timers. */
    private static long playerTimers() {
        // Counts live threads named Timer- that are not daemons; the play test records this before
        // starting and waits for it to drop back after destroying the service, so a progress timer
        // left running fails that wait.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && !t.isDaemon()).count();
    }

    @Test
    public void songPlaysAndFollowsThePlayMode() throws Exception {
        // Baseline timer count, taken before any player exists.
        final long timers = playerTimers();
        AlbumDetailActivity a = openAlbum("1");
        // A 1000 ms preparation delay keeps the player in PREPARING until the main looper clock is
        // advanced by a second.
        ShadowMediaPlayer.addMediaInfo(song("12"), new ShadowMediaPlayer.MediaInfo(180000, 1000));   // buffers for a second
        // Child 2 is the second song, id 12.
        click(songs(a).getChildAt(2));
        // The service is not started by the click itself; it is built from the intent the click
        // queued and given start id 1.
        ServiceController<MusicPlayerService> service = Robolectric.buildService(MusicPlayerService.class,
                shadowOf(a).getNextStartedService()).create().startCommand(0, 1);
        Backend.waitFor(() -> player.getState() == ShadowMediaPlayer.State.PREPARING);   // the reply returned while it buffers
        // Advancing the main looper clock by one second ends the 1000 ms preparation, so the
        // player can start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowMediaPlayer.addMediaInfo(song("12"), new ShadowMediaPlayer.MediaInfo(180000, 0));   // later plays start at once
        Backend.waitFor(() -> "12.mp3".equals(playing()));   // prepared before the screen subscribes
        // The player screen is built from the activity intent the same click started.
        MusicPlayerActivity p = Robolectric.buildActivity(MusicPlayerActivity.class, shadowOf(a).getNextStartedActivity()).setup().visible().get();
        // The screen's own start request goes to the same service instance with start id 2, so one
        // player serves both intents.
        service.get().onStartCommand(shadowOf(p).getNextStartedService(), 0, 2);
        // The 180000 ms duration is shown as 03:00.
        assertEquals("03:00", text(p, R.id.tv_total_time_music_player));
        SeekBar bar = (SeekBar) p.findViewById(R.id.seekbar_music_player);
        // Setting progress alone does not seek; the release callback does, and after the main
        // looper idles the position 60000 ms reads back as 60 seconds.
        bar.setProgress(60000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, player.getCurrentPositionRaw() / 1000);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted while playing.
        assertEquals(1, shadowOf(nm).size());

        app.sendBroadcast(new Intent(Constants.ACTION_PLAY_PAUSE));   // the notification's pause
        shadowOf(Looper.getMainLooper()).idle();
        // The play button's label flips between the pause and play texts as the broadcasts toggle
        // playback.
        assertEquals("播放", text(p, R.id.btn_play_music_player));
        app.sendBroadcast(new Intent(Constants.ACTION_PLAY_PAUSE));   // and its play
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂停", text(p, R.id.btn_play_music_player));
        assertEquals("12.mp3", playing());
        shadowOf(p).clickMenuItem(1);   // 停止
        shadowOf(Looper.getMainLooper()).idle();
        // Stop leaves the player out of STARTED, so playing() gives null and the button shows the
        // play label.
        assertEquals(null, playing());
        assertEquals("播放", text(p, R.id.btn_play_music_player));
        click(p.findViewById(R.id.btn_play_music_player));
        // Checked without waiting: with a 0 ms preparation delay, pressing play after a stop
        // restarts song 12 during the click.
        assertEquals("12.mp3", playing());

        click(p.findViewById(R.id.btn_next_music_player));
        // The wait also covers the title, so both the player and the screen must have moved on to
        // song 13.
        Backend.waitFor(() -> "13.mp3".equals(playing()) && "豆浆与油条".equals(text(p, R.id.tv_song_name_music_player)));

        click(p.findViewById(R.id.btn_play_type_music_player));   // repeat one
        // With repeat one, after the player is marked completed and this event is posted on the
        // default bus, song 13 must be playing again.
        player.setState(ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        EventBus.getDefault().post(new MusicMessageEvent(4216, ""));
        Backend.waitFor(() -> "13.mp3".equals(playing()));

        click(p.findViewById(R.id.btn_play_type_music_player));   // shuffle
        // The chosen play mode is persisted in default shared preferences under play_type_key.
        assertEquals(103, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt(app.getString(R.string.play_type_key), 0));
        // Four next presses over the four-song album must each change the song and together reach
        // all four, ending back on 13 where shuffle began.
        Set<String> heard = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            // Copied to a final local because the lambda below needs it.
            final String before = playing();
            click(p.findViewById(R.id.btn_next_music_player));
            Backend.waitFor(() -> playing() != null && !playing().equals(before));
            heard.add(playing());
        }
        assertEquals(4, heard.size());
        assertEquals("13.mp3", playing());

        app.sendBroadcast(new Intent(Constants.ACTION_CLOSE));
        shadowOf(Looper.getMainLooper()).idle();
        // The close broadcast removes the notification; destroying the service must then stop its
        // timers.
        assertEquals(0, shadowOf(nm).size());
        service.destroy();
        Backend.waitFor(() -> playerTimers() <= timers);
    }

    @Test
    public void likeTogglesTheSong() throws Exception {
        // Liking needs a login, so a token is stored first.
        Backend.logIn();
        AlbumDetailActivity a = openAlbum("1");
        click(menu(a, 1).getContentView().findViewById(R.id.ll_like_menu));
        Backend.waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // Liked song ids are kept locally under music_like_key; row 1 is song 11.
        assertTrue(AppHelper.getStringList(app.getString(R.string.music_like_key)).contains("11"));
        PopupWindow again = menu(a, 1);
        // A reopened menu reflects the liked state, and a second tap unlikes and empties the
        // stored list.
        assertEquals("已点赞", text(again.getContentView(), R.id.tv_like_menu));
        click(again.getContentView().findViewById(R.id.ll_like_menu));
        Backend.waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppHelper.getStringList(app.getString(R.string.music_like_key)).isEmpty());
    }

    private AlertDialog tapDownload(AlbumDetailActivity a) throws Exception {
        PopupWindow m = menu(a, 1);
        // The dialog shown before is remembered so the wait ends only on a new AlertDialog, not on
        // one left by an earlier tap.
        Dialog before = ShadowDialog.getLatestDialog();
        click(m.getContentView().findViewById(R.id.ll_download_menu));
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void downloadIsQueuedAndRecordedThenDeleted() throws Exception {
        Backend.logIn();
        AlbumDetailActivity a = openAlbum("1");
        AlertDialog confirm = tapDownload(a);
        assertEquals("是否开始下载歌曲？", text(confirm.getWindow().getDecorView(), android.R.id.message));
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming records the song, with the DownloadManager id of its request, as the first
        // stored download.
        DownloadSong record = AppHelper.getDownloadSongs().get(0);
        assertEquals("11", record.getId());
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The stored download id finds the enqueued request in the DownloadManager shadow.
        DownloadManager.Request request = shadowOf(dm).getRequest(record.getDownloadId());
        assertEquals(Uri.parse("http://app.example/music/11.mp3"), shadowOf(request).getUri());

        // Marking the request successful and creating the expected file under the album folder,
        // named after the song, makes the song count as downloaded.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        File mp3 = new File(AppHelper.getAlbumDir("晨光"), "第一缕光.mp3");
        // A single bar runs both calls, so the check passes when either the folder or the file was
        // newly created.
        assertTrue(mp3.getParentFile().mkdirs() | mp3.createNewFile());
        // A second tap on a downloaded song asks to delete instead of downloading again.
        AlertDialog delete = tapDownload(a);
        assertEquals("是否删除已下载的歌曲？", text(delete.getWindow().getDecorView(), android.R.id.message));
        click(delete.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHelper.getDownloadSongs().isEmpty());
        // Deleting removes both the stored record and the file on disk.
        assertFalse(mp3.exists());
    }

    @Test
    public void downloadAsksToLogInFirst() throws Exception {
        AlbumDetailActivity a = openAlbum("1");
        // Without a login, the download entry shows a toast and starts LoginActivity, and no
        // record is stored.
        click(menu(a, 1).getContentView().findViewById(R.id.ll_download_menu));
        Backend.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppHelper.getDownloadSongs().isEmpty());
    }

    @Test
    public void shareHandsTheSongToTheChosenPlatform() throws Exception {
        Backend.logIn();
        AlbumDetailActivity a = openAlbum("1");
        click(menu(a, 1).getContentView().findViewById(R.id.ll_share_menu));
        // The share menu is a second popup, so it is now the latest one.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The platform row's child at index 2 is the platform checked below.
        click(((ViewGroup) share.getContentView().findViewById(R.id.ll_platform_share)).getChildAt(2));
        // Screens.lastShare() returns the recorded share: platform, calling activity, an
        // album-based title, the song name and its page URL.
        assertEquals("shared to SINA from AlbumDetailActivity: 分享晨光集的音乐 / 第一缕光 / http://app.example/song/11.html",
                Screens.lastShare());
    }

    @Test
    public void albumCoverIsSaved() throws Exception {
        AlbumDetailActivity a = openAlbum("1");
        // Clicking the header row opens the album cover screen.
        click(songs(a).getChildAt(0));
        AlbumPicActivity p = Robolectric.buildActivity(AlbumPicActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The cover is expected under the SD root and app folder, named after the album.
        File saved = new File(AppHelper.SD_ROOT + AppHelper.APP_FOLDER + "晨光.jpg");
        p.findViewById(R.id.btn_album_pic).performClick();
        // Saving runs asynchronously, so the wait needs both a non-empty file and a toast.
        Backend.waitFor(() -> saved.length() > 0 && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("保存成功，保存于：" + saved.getPath(), ShadowToast.getTextOfLatestToast());
    }
}
