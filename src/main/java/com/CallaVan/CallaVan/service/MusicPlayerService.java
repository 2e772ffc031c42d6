/*
 * Runs background music playback as an Android service built around one MediaPlayer, controlled by
 * EventBus messages with numeric codes and by broadcasts from the notification. A start intent
 * carrying a JSON song list and a position loads the playlist. Each song then plays either from a
 * finished DownloadManager file on external storage or from a URL fetched with a Volley POST,
 * always through playSource. playSource prepares the player asynchronously; onPrepared then starts
 * playback, reports the state and restarts a once-a-second progress timer. Completion, next and
 * previous events reread the stored play type to choose the following song, and buffering updates
 * pause and restart the player while a stream loads.
 */
package com.CallaVan.CallaVan.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.CallaVan.CallaVan.BaseApplication;
import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.DownloadSong;
import com.CallaVan.CallaVan.bean.MusicMessageEvent;
import com.CallaVan.CallaVan.bean.MusicPlayerInformation;
import com.CallaVan.CallaVan.bean.Song;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.widget.MusicNotification;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the player's buffering, completion and prepared callbacks itself, so each of them
 * works on the single mediaPlayer field and the shared flags below.
 */
public class MusicPlayerService extends Service implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {
    private static final String TAG = "MusicPlayerService";
    /**
     * Created once in onCreate and reused for every song: playSource resets it instead of building
     * a new one, and onDestroy releases it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Records whether playback is wanted, not whether the player is sounding. onPrepared and
     * onBufferingUpdate start the player only while this is true, and the notification's
     * playAndPause action chooses between pause and resume by it.
     */
    private boolean playing = false;
    // False from playSource until onPrepared: duration, start, stop and prepare are not valid then
    private boolean prepared = false;
    /**
     * Replaced in every onPrepared, because a cancelled Timer cannot schedule tasks again.
     */
    private Timer progressTimer = new Timer();
    private TimerTask progressTask;
    private Song currentSong;
    public MusicControlReceiver controlReceiver;
    private MusicNotification notification;
    private ArrayList<Song> playlist = new ArrayList<>();
    /**
     * A shuffled copy holding the same Song objects as playlist, so indexOf can map a song from
     * one list to the other.
     */
    private ArrayList<Song> shuffledPlaylist = new ArrayList<>();
    /**
     * Indexes shuffledPlaylist when the play type is 103, otherwise playlist. Event 4286 remaps it
     * for types 101 and 103.
     */
    private int currentIndex = 0;
    // Ignores the completion callback fired right after a new source is set
    private boolean skipCompletion = true;
    private SharedPreferences preferences;
    // 101: in order, 102: repeat current song, 103: shuffle
    private int playType;
    private DownloadManager downloadManager;
    private ArrayList<DownloadSong> downloadedSongs = new ArrayList<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Clients cannot bind to this service; they start it with intents and talk to it over
        // EventBus.
        return null;
    }

    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate");
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The three callbacks are set only here, so a player created anywhere else would
            // report nothing back to this service.
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        }
        // Read once here; isSongDownloaded checks these records against DownloadManager.
        downloadedSongs = AppHelper.getDownloadSongs();
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Must be matched by the unregister in onDestroy. It lets musicEventBus receive the
        // control codes.
        EventBus.getDefault().register(this);
        controlReceiver = new MusicControlReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("next");
        intentFilter.addAction("previous");
        intentFilter.addAction("playAndPause");
        intentFilter.addAction("close");
        // Receives the notification's four action strings. It is unregistered either by the close
        // action or by onDestroy, whichever comes first.
        registerReceiver(controlReceiver, intentFilter);
        notification = new MusicNotification(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can be handed a null intent; in that case nothing is done.
        if (intent != null) {
            Gson gson = new Gson();
            Bundle bundle = intent.getExtras();
            // Extras start a new playlist. A start without extras is a status query, answered with
            // a 4176 event in the else branch.
            if (bundle != null) {
                try {
                    // The position refers to the list as sent and defaults to 0.
                    currentIndex = bundle.getInt("position", 0);
                    JSONArray songListJson = new JSONArray(bundle.getString("songList"));
                    playlist = new ArrayList<>();
                    for (int i = 0; i < songListJson.length(); i++) {
                        Log.d("article", songListJson.get(i).toString());
                        Song song = gson.fromJson(songListJson.get(i).toString(), Song.class);
                        playlist.add(song);
                    }
                    currentSong = playlist.get(currentIndex);
                    // ArrayList.clone copies only the list, so both lists share the Song objects.
                    shuffledPlaylist = (ArrayList<Song>) playlist.clone();
                    Collections.shuffle(shuffledPlaylist);
                    playType = preferences.getInt(getResources().getString(R.string.play_type_key), 101);
                    if (playType == 103) {
                        // For example, position 2 in a four-song list, whose shuffle put that song
                        // first, sets currentIndex to 0. Next and previous then walk the shuffled
                        // order from there.
                        currentIndex = shuffledPlaylist.indexOf(currentSong);
                    }
                    Log.d("songList", "" + playlist.size());
                    if (isSongDownloaded(currentSong.getId())) {
                        // The local file is expected at SD root, app folder, album name, then the
                        // song name with ".mp3".
                        playSource(AppHelper.SD_ROOT + AppHelper.APP_FOLDER + currentSong.getAlbum().getAlbumName() + File.separator + currentSong.getSongName() + ".mp3");
                    } else {
                        requestSongUrl(currentSong.getId());
                    }
                } catch (Exception e) {
                }
            } else {
                MusicPlayerInformation information = new MusicPlayerInformation();
                information.setSong(currentSong);
                information.setProgress(mediaPlayer.getCurrentPosition());
                information.setDuration(mediaPlayer.getDuration());
                information.setPlaying(this.playing);
                EventBus.getDefault().post(new MusicMessageEvent(4176, gson.toJson(information, MusicPlayerInformation.class)));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Finds download records whose id matches songId and asks DownloadManager for each record's
     * status. A successful download marks the record with status 1 and returns true. A running
     * download returns false at once. Any other status, or a missing row, moves on to later
     * records with the same id. With no success the result is false, and the callers then stream
     * the song instead.
     */
    private boolean isSongDownloaded(String songId) {
        for (DownloadSong downloadSong : downloadedSongs) {
            Log.d(TAG, "downloadSong.getId() = " + downloadSong.getId());
            Log.d(TAG, "downloadSong.getId().equals(id) =" + downloadSong.getId().equals(songId));
            if (downloadSong.getId().equals(songId)) {
                Log.d(TAG, "downloadSong.getId() == id");
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadSong.getDownloadId());
                Cursor cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    cursor.close();
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        Log.d(TAG, "downloadSong.getStatus() == STATUS_SUCCESSFUL");
                        downloadSong.setStatus(1);
                        return true;
                    }else if (status == DownloadManager.STATUS_RUNNING){
                        return false;
                    }
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        // Both the timer and its task are stopped before the player is released, so no progress
        // tick reaches a released player.
        if (progressTimer != null)
            progressTimer.cancel();
        if (progressTask != null)
            progressTask.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // A null notification means the close action has already dismissed it and unregistered the
        // receiver. This guard keeps the receiver from being unregistered a second time.
        if (notification != null) {
            notification.dismiss();
            unregisterReceiver(controlReceiver);
            notification = null;
        }
        EventBus.getDefault().unregister(this);
    }

    public void playSource(String uri) {
        // Set before the new source so that the completion caused by this switch is ignored.
        // playing is set true so that onPrepared starts the new song.
        skipCompletion = true;
        playing = true;
        // reset returns the player to the idle state, the only state in which setDataSource is
        // accepted, whatever the player was doing before.
        mediaPlayer.reset();
        broadcastPlaybackState();
        try {
            mediaPlayer.setDataSource(this, Uri.parse(uri));
            // Prepares in the background, so a stream buffers without holding the main thread, and
            // onPrepared then starts playback.
            prepared = false;
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        // If preparation has not finished, the player is not started here; setting playing makes
        // onPrepared start it.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        playing = true;

    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Cleared even when nothing was sounding, so a later onPrepared or buffering update does
        // not start the player.
        playing = false;

    }

    public void stop() {
        // A player still preparing is left to finish; with playing false, onPrepared does not start it.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
            try {
                // The synchronous prepare after stop brings the player back to a prepared state,
                // so a later resume can call start on it again.
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        playing = false;
    }

    private void requestSongUrl(final String id) {
        // Sends a POST to /song_url/get with the song id and token. Code 1 means the data field
        // holds a path; it is joined to the host and passed to playSource. The token-expired code
        // refreshes the token and sends the same request again.
        StringRequest request = new StringRequest(Request.Method.POST,
                AppHelper.getBaseUrl() + "/song_url/get",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 1) {
                                String url = jsonObject.getString("data");
                                String visitUrl = "http://app.example" + url;
                                playSource(visitUrl);
                            } else if (jsonObject.getInt("code") == AppHelper.CODE_TOKEN_EXPIRED) {
                                AppHelper.refreshToken();
                                requestSongUrl(id);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                // A missing token is sent as an empty string rather than left out.
                String token = AppHelper.getToken() == null ? "" : AppHelper.getToken();
                params.put("token", token);
                return params;
            }
        };
        // Add the request to the RequestQueue.
        request.setTag(TAG);
        BaseApplication.getRequestQueue().add(request);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        if (!prepared)
            return;
        // Playback position as a percentage of duration. For example, 30000 ms of 200000 ms gives
        // 15.
        int progress = mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration();
        if (playing) {
            if (percent < 100) {
                if (mediaPlayer.isPlaying()) {
                    // The player pauses when it comes within 2 points of the buffered percent. For
                    // example, progress 15 against buffer 16 pauses, since 15 > 14. It restarts
                    // only once the buffer leads by more than 10. For example, progress 15 against
                    // buffer 26 restarts, since 15 < 16. The gap between the two thresholds keeps
                    // the player from toggling on every update.
                    if (progress > percent - 2) {
                        EventBus.getDefault().post(new MusicMessageEvent(4146, ""));
                        mediaPlayer.pause();
                    } else {
                        EventBus.getDefault().post(new MusicMessageEvent(4156, ""));
                    }
                } else {
                    if (progress < percent - 10) {
                        EventBus.getDefault().post(new MusicMessageEvent(4156, ""));
                        mediaPlayer.start();
                    }
                }
            } else
                EventBus.getDefault().post(new MusicMessageEvent(4166, String.valueOf(player.getCurrentPosition())));
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Code 4216 is handled in musicEventBus, which either repeats the song or moves on to the
        // next one.
        if (!skipCompletion)
            EventBus.getDefault().post(new MusicMessageEvent(4216, String.valueOf(mediaPlayer.getCurrentPosition())));
        else
            skipCompletion = false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Set before anything else, because stop and onBufferingUpdate use this flag to decide
        // whether the player may be used.
        prepared = true;
        if (playing)
            mediaPlayer.start();
        Gson gson = new Gson();
        MusicPlayerInformation information = new MusicPlayerInformation();
        information.setSong(currentSong);
        information.setProgress(mediaPlayer.getCurrentPosition());
        information.setDuration(mediaPlayer.getDuration());
        information.setPlaying(playing);
        EventBus.getDefault().post(new MusicMessageEvent(4176, gson.toJson(information, MusicPlayerInformation.class)));
        // A TimerTask can be scheduled only once, so a fresh task is built for each new timer.
        // Cancelling the old timer ends the previous song's ticks.
        createProgressTask();
        progressTimer.cancel();
        progressTimer = new Timer();
        progressTimer.schedule(progressTask, 0, 1000);
    }

    private void createProgressTask() {
        progressTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Runs on the timer's own thread and posts 4186 only while the player is
                    // actually sounding. The catch keeps an exception from ending that thread.
                    if (mediaPlayer != null && mediaPlayer.isPlaying())
                        EventBus.getDefault().post(new MusicMessageEvent(4186, String.valueOf(mediaPlayer.getCurrentPosition())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Turns the notification's actions into EventBus codes that musicEventBus handles, so
     * notification buttons and other senders share one control path.
     */
    public class MusicControlReceiver extends BroadcastReceiver {

        public MusicControlReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "previous":
                    EventBus.getDefault().post(new MusicMessageEvent(4206, ""));
                    break;
                case "next":
                    EventBus.getDefault().post(new MusicMessageEvent(4196, ""));
                    break;
                case "playAndPause":
                    // Uses the wanted state, not mediaPlayer.isPlaying. A player paused for
                    // buffering therefore still counts as playing and receives a pause.
                    if (playing)
                        EventBus.getDefault().post(new MusicMessageEvent(4116, ""));
                    else
                        EventBus.getDefault().post(new MusicMessageEvent(4106, ""));
                    break;
                case "close":
                    // Clearing notification here is what later makes onDestroy skip its own
                    // unregister.
                    if (notification != null) {
                        notification.dismiss();
                        unregisterReceiver(controlReceiver);
                        notification = null;
                    }
                    break;
            }
        }

    }

    /**
     * Posts the full player state as 4176 and then the song alone as 4276. playSource calls it
     * right after reset, once currentSong already holds the new song.
     */
    private void broadcastPlaybackState() {
        Gson gson = new Gson();
        MusicPlayerInformation information = new MusicPlayerInformation();
        information.setSong(currentSong);
        information.setProgress(mediaPlayer.getCurrentPosition());
        information.setDuration(mediaPlayer.getDuration());
        information.setPlaying(playing);
        EventBus.getDefault().post(new MusicMessageEvent(4176, gson.toJson(information, MusicPlayerInformation.class)));
        EventBus.getDefault().post(new MusicMessageEvent(4276, gson.toJson(currentSong)));
    }

    /**
     * Handlers run on the main thread whichever thread posted the event, so every player call here
     * happens on one thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void musicEventBus(MusicMessageEvent event) {
        switch (event.code) {
            case 4106:
                resume();
                break;
            case 4116:
                pause();
                break;
            case 4136:
                // The message is in seconds; for example, "95" seeks to 95000 ms.
                int time = Integer.valueOf(event.msg);
                mediaPlayer.seekTo(time * 1000);
                break;
            case 4126:
                stop();
                break;
            case 4246:
                // stopSelf leads to onDestroy, which releases the player and the timers.
                stopSelf();
                break;
            case 4196:
                // The play type is reread on every skip, so a setting changed elsewhere takes
                // effect on the next song.
                playType = preferences.getInt(getResources().getString(R.string.play_type_key), 101);
                mediaPlayer.stop();
                // Posts the same 4146 code that onBufferingUpdate sends when it pauses.
                EventBus.getDefault().post(new MusicMessageEvent(4146, ""));
                if (playType == 103) {
                    if (shuffledPlaylist != null && shuffledPlaylist.size() > 0) {
                        // Wraps forward: with 5 songs, index 4 becomes 0. If the list is empty,
                        // currentSong is unchanged and is played again.
                        currentIndex = currentIndex == shuffledPlaylist.size() - 1 ? 0 : currentIndex + 1;
                        currentSong = shuffledPlaylist.get(currentIndex);
                    }
                } else {
                    if (playlist != null && playlist.size() > 0) {
                        currentIndex = currentIndex == playlist.size() - 1 ? 0 : currentIndex + 1;
                        currentSong = playlist.get(currentIndex);
                    }
                }
                if (isSongDownloaded(currentSong.getId())) {
                    playSource(AppHelper.SD_ROOT + AppHelper.APP_FOLDER + currentSong.getAlbum().getAlbumName() + File.separator + currentSong.getSongName() + ".mp3");
                } else {
                    requestSongUrl(currentSong.getId());
                }
                break;
            case 4206:
                playType = preferences.getInt(getResources().getString(R.string.play_type_key), 101);
                mediaPlayer.stop();
                EventBus.getDefault().post(new MusicMessageEvent(4146, ""));
                if (playType == 103) {
                    if (shuffledPlaylist != null && shuffledPlaylist.size() > 0) {
                        // Wraps backward: with 5 songs, index 0 becomes 4.
                        currentIndex = currentIndex == 0 ? shuffledPlaylist.size() - 1 : currentIndex - 1;
                        currentSong = shuffledPlaylist.get(currentIndex);
                    }
                } else {
                    if (playlist != null && playlist.size() > 0) {
                        currentIndex = currentIndex == 0 ? playlist.size() - 1 : currentIndex - 1;
                        currentSong = playlist.get(currentIndex);
                    }
                }
                if (isSongDownloaded(currentSong.getId())) {
                    playSource(AppHelper.SD_ROOT + AppHelper.APP_FOLDER + currentSong.getAlbum().getAlbumName() + File.separator + currentSong.getSongName() + ".mp3");
                } else {
                    requestSongUrl(currentSong.getId());
                }
                break;
            case 4216:
                playType = preferences.getInt(getResources().getString(R.string.play_type_key), 101);
                // Repeat mode calls start on the completed player, which plays the same song again
                // from its beginning.
                if (playType == 102) {
                    resume();
                } else {
                    EventBus.getDefault().post(new MusicMessageEvent(4196, ""));
                }
                break;
            // Handles a change of play type. Switching to shuffle reshuffles the playlist and
            // finds the current song in the new order. Switching to in-order finds it in playlist.
            // For 102 the index stays in whichever list it already pointed into.
            case 4286:
                playType = preferences.getInt(getResources().getString(R.string.play_type_key), 101);
                if (playType == 103) {
                    shuffledPlaylist = (ArrayList<Song>) playlist.clone();
                    Collections.shuffle(shuffledPlaylist);
                    currentIndex = shuffledPlaylist.indexOf(currentSong);
                }
                if (playType == 101) {
                    currentIndex = playlist.indexOf(currentSong);
                }
                break;
        }

    }

}
