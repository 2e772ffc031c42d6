/*
 * Mutable snapshot of the player, sent as JSON and read back in MusicPlayerActivity, where
 * progress and duration feed the seek bar in milliseconds and playing picks the play or pause
 * label.
 */
package com.CallaVan.CallaVan.bean;

/**
 * The player state that MusicPlayerService posts as JSON.
 */
public class MusicPlayerInformation {
    /**
     * May be null; MusicPlayerActivity then keeps the song it already shows.
     */
    private Song song;
    private int progress;
    private int duration;
    private boolean playing;

    public void setSong(Song song) {
        this.song = song;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public Song getSong() {
        return song;
    }

    public int getProgress() {
        return progress;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isPlaying() {
        return playing;
    }
}
