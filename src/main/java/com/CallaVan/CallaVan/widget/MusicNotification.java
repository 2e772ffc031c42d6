/*
 * Keeps the music service's ongoing notification, a custom layout whose four buttons send
 * action-only broadcasts and whose body opens the player screen. The constructor builds the views
 * and registers on the default EventBus, so song and play-state events from then on rewrite the
 * title, composer and middle button text, and each handled event posts the notification again
 * under one fixed id. dismiss() must be called when the service stops: it unregisters from the bus
 * and cancels the notification.
 */
package com.CallaVan.CallaVan.widget;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.MusicMessageEvent;
import com.CallaVan.CallaVan.bean.MusicPlayerInformation;
import com.CallaVan.CallaVan.bean.Song;
import com.CallaVan.CallaVan.ui.activity.music.MusicPlayerActivity;
import com.CallaVan.CallaVan.util.Constants;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音乐播放通知：显示正在播放的歌曲，上一首、播放/暂停、下一首、关闭按钮发出
 * MusicPlayerService 注册的广播；点击通知打开播放界面。
 */
public class MusicNotification {

    public static final int NOTIFICATION_ID = 0x4176;

    private Service service;
    private NotificationManager manager;
    private RemoteViews remoteViews;
    private NotificationCompat.Builder builder;

    public MusicNotification(Service service) {
        this.service = service;
        manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        remoteViews = new RemoteViews(service.getPackageName(), R.layout.notification_music);
        // The button intents carry only an action and no extras, so a receiver tells the buttons
        // apart by action alone.
        remoteViews.setOnClickPendingIntent(R.id.btn_previous_notification, broadcast(Constants.ACTION_PREVIOUS, 1));
        remoteViews.setOnClickPendingIntent(R.id.btn_play_notification, broadcast(Constants.ACTION_PLAY_PAUSE, 2));
        remoteViews.setOnClickPendingIntent(R.id.btn_next_notification, broadcast(Constants.ACTION_NEXT, 3));
        remoteViews.setOnClickPendingIntent(R.id.btn_close_notification, broadcast(Constants.ACTION_CLOSE, 4));
        PendingIntent openPlayer = PendingIntent.getActivity(service, 0,
                new Intent(service, MusicPlayerActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // Ongoing means the user cannot swipe it away; only dismiss() removes it.
        builder = new NotificationCompat.Builder(service)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContent(remoteViews)
                .setContentIntent(openPlayer)
                .setOngoing(true);
        // Registering here ties this object to the bus until dismiss() runs.
        EventBus.getDefault().register(this);
    }

    private PendingIntent broadcast(String action, int requestCode) {
        return PendingIntent.getBroadcast(service, requestCode, new Intent(action), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Follows the service's events: a song's information shows the notification, play and pause
     * switch the middle button's text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicEvent(MusicMessageEvent event) {
        switch (event.code) {
            case 4176:
                // event.msg is parsed as JSON; a null song keeps the previous title and composer
                // but still updates the button and posts.
                MusicPlayerInformation information = new Gson().fromJson(event.msg, MusicPlayerInformation.class);
                Song song = information.getSong();
                if (song != null) {
                    remoteViews.setTextViewText(R.id.tv_song_name_notification, song.getSongName());
                    remoteViews.setTextViewText(R.id.tv_composer_notification, song.getComposer());
                }
                showPlaying(information.isPlaying());
                break;
            // Codes not listed here are ignored and post nothing.
            case 4106:
                showPlaying(true);
                break;
            case 4116:
            case 4126:
                showPlaying(false);
                break;
        }
    }

    private void showPlaying(boolean playing) {
        // Every handled event ends here, so the notification is rebuilt from the shared
        // remoteViews each time.
        remoteViews.setTextViewText(R.id.btn_play_notification, playing ? "暂停" : "播放");
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void dismiss() {
        // The check lets dismiss() run twice: later calls skip unregistering and only cancel
        // again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        manager.cancel(NOTIFICATION_ID);
    }
}
