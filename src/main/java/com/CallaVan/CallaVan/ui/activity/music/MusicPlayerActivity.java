/*
 * Acts as a remote for the player in MusicPlayerService: commands go out and state comes back as
 * MusicMessageEvent codes over EventBus, with no direct call between the two. onCreate shows
 * whatever song the intent carries and starts the service, and the service's replies then correct
 * the display through musicEventBus on the main thread. The play mode lives in default
 * SharedPreferences under play_type_key. The playing flag decides what the play button sends, and
 * the tracking flag decides whether progress updates may move the seek bar.
 */
package com.CallaVan.CallaVan.ui.activity.music;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.MusicMessageEvent;
import com.CallaVan.CallaVan.bean.MusicPlayerInformation;
import com.CallaVan.CallaVan.bean.Song;
import com.CallaVan.CallaVan.service.MusicPlayerService;
import com.CallaVan.CallaVan.ui.activity.base.BaseEventActivity;
import com.CallaVan.CallaVan.util.Utils;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * 音乐播放界面：显示 MusicPlayerService 发来的歌曲、进度和状态，并把播放控制发给它。
 * Opened with songList, position and id from an album, or without extras (from the notification);
 * either way the running service is asked to post its state again.
 */
public class MusicPlayerActivity extends BaseEventActivity {

    private static final int MENU_STOP = 1;
    private static final int MENU_EXIT = 2;
    /** play_type_key values: in order, repeat one, shuffle */
    private static final int[] PLAY_TYPES = {101, 102, 103};
    /**
     * Labels matched to PLAY_TYPES by index, so both arrays must keep the same length and order.
     */
    private static final String[] PLAY_TYPE_NAMES = {"顺序", "单曲", "随机"};

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.tv_song_name_music_player)
    TextView tvSongName;
    @Bind(R.id.tv_composer_music_player)
    TextView tvComposer;
    @Bind(R.id.tv_state_music_player)
    TextView tvState;
    @Bind(R.id.seekbar_music_player)
    SeekBar seekBar;
    @Bind(R.id.tv_current_time_music_player)
    TextView tvCurrentTime;
    @Bind(R.id.tv_total_time_music_player)
    TextView tvTotalTime;
    @Bind(R.id.btn_play_type_music_player)
    Button btnPlayType;
    @Bind(R.id.btn_play_music_player)
    Button btnPlay;

    private SharedPreferences preferences;
    /**
     * Starts true, so the button shows the pause label until the service reports its state.
     */
    private boolean playing = true;
    /**
     * True while the user holds the seek bar; showProgress skips updates then, so ticks do not
     * pull the thumb from under the finger.
     */
    private boolean tracking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // 101, the first mode, is the default when nothing is stored yet.
        showPlayType(preferences.getInt(getString(R.string.play_type_key), 101));
        ArrayList<Song> songs = (ArrayList<Song>) getIntent().getSerializableExtra("songList");
        if (songs != null && !songs.isEmpty()) {
            // position defaults to 0; a position outside the list throws
            // IndexOutOfBoundsException.
            showSong(songs.get(getIntent().getIntExtra("position", 0)));
            tvState.setText("缓冲中…");
        }
        // startService on a running service only delivers another start command, so reopening this
        // screen does not start a second service.
        startService(new Intent(this, MusicPlayerService.class));
        showPlaying(playing);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user update the label here; other changes go through
                // showProgress, which sets the label itself.
                if (fromUser) {
                    tvCurrentTime.setText(Utils.formatDuration(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Clearing tracking lets later ticks move the thumb again. The bar holds
                // milliseconds, so a thumb at 83500 posts "83", with the remainder dropped by
                // integer division.
                tracking = false;
                // The service seeks in seconds.
                post(4136, String.valueOf(seekBar.getProgress() / 1000));
            }
        });
    }

    @OnClick(R.id.btn_play_music_player)
    void playOrPause() {
        // Sends pause (4116) while playing and play (4106) otherwise; the label changes only when
        // an event with one of those codes arrives.
        post(playing ? 4116 : 4106, "");
    }

    @OnClick(R.id.btn_previous_music_player)
    void previous() {
        post(4206, "");
    }

    @OnClick(R.id.btn_next_music_player)
    void next() {
        post(4196, "");
    }

    /**
     * Steps to the next play mode, stores it under play_type_key and tells the service.
     */
    @OnClick(R.id.btn_play_type_music_player)
    void changePlayType() {
        int current = preferences.getInt(getString(R.string.play_type_key), 101);
        int i = 0;
        // Finds the stored mode's index, then steps to the next one with wrap-around. 102 sits at
        // i = 1 and gives 103, and 103 gives 101. A value not in the array leaves i = 3, so (3 +
        // 1) % 3 = 1 picks 102.
        while (i < PLAY_TYPES.length && PLAY_TYPES[i] != current) {
            i++;
        }
        int playType = PLAY_TYPES[(i + 1) % PLAY_TYPES.length];
        // commit writes before returning, so the new mode is stored by the time 4286 is posted.
        preferences.edit().putInt(getString(R.string.play_type_key), playType).commit();
        showPlayType(playType);
        post(4286, "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void musicEventBus(MusicMessageEvent event) {
        switch (event.code) {
            case 4176:
                // 4176 carries the full state as JSON, parsed into MusicPlayerInformation.
                MusicPlayerInformation information = new Gson().fromJson(event.msg, MusicPlayerInformation.class);
                if (information.getSong() != null) {
                    showSong(information.getSong());
                }
                // The max is set before the progress so setProgress is not clamped to the old max;
                // a negative duration gives a max of 0 but is still formatted as it is.
                seekBar.setMax(Math.max(information.getDuration(), 0));
                tvTotalTime.setText(Utils.formatDuration(information.getDuration()));
                showProgress(information.getProgress());
                showPlaying(information.isPlaying());
                break;
            case 4186:
                // A tick carries the position as integer text, and Integer.valueOf throws on
                // anything else; a tick also clears any buffering notice.
                showProgress(Integer.valueOf(event.msg));
                tvState.setText("");
                break;
            case 4146:
                tvState.setText("缓冲中…");
                break;
            case 4156:
                tvState.setText("");
                break;
            case 4216:
                // Puts the bar at its end, unless the user is dragging it.
                showProgress(seekBar.getMax());
                break;
            case 4106:
                showPlaying(true);
                break;
            case 4116:
                showPlaying(false);
                break;
        }
    }

    private void post(int code, String msg) {
        EventBus.getDefault().post(new MusicMessageEvent(code, msg));
    }

    private void showSong(Song song) {
        // A song without an album leaves the title empty.
        toolbarTitle.setText(song.getAlbum() == null ? "" : song.getAlbum().getAlbumName());
        tvSongName.setText(song.getSongName());
        tvComposer.setText(song.getComposer());
    }

    private void showProgress(int progress) {
        if (!tracking) {
            seekBar.setProgress(progress);
            tvCurrentTime.setText(Utils.formatDuration(progress));
        }
    }

    private void showPlaying(boolean playing) {
        this.playing = playing;
        btnPlay.setText(playing ? "暂停" : "播放");
    }

    private void showPlayType(int playType) {
        // A value not in PLAY_TYPES leaves the button's text as it was.
        for (int i = 0; i < PLAY_TYPES.length; i++) {
            if (PLAY_TYPES[i] == playType) {
                btnPlayType.setText(PLAY_TYPE_NAMES[i]);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_STOP, Menu.NONE, "停止");
        menu.add(Menu.NONE, MENU_EXIT, Menu.NONE, "退出播放");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case MENU_STOP:
                // 4126 is not among the codes musicEventBus handles, so the label is switched to
                // play here directly.
                post(4126, "");
                showPlaying(false);
                break;
            case MENU_EXIT:
                post(4246, "");
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }
}
