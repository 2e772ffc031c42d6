/*
 * Mutable record of one song in the download list: its own id, name, composer and album name, plus
 * the long download id, a status int and progress held both as text and as an int. Each field has
 * a plain getter and setter.
 */
package com.CallaVan.CallaVan.bean;

/**
 * A downloaded song in the local download list, kept with Gson; downloadId is the DownloadManager id.
 */
public class DownloadSong {
    private String albumName;
    private String composer;
    private String id;
    private String songName;
    /**
     * A long because DownloadManager ids are long; it stays 0 until setDownloadId is called.
     */
    private long downloadId;
    private int status;
    /**
     * setProgress and setProgressNum are independent, so callers update both to keep the two forms
     * agreeing.
     */
    private String progress;
    private int progressNum;

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getComposer() {
        return composer;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public int getProgressNum() {
        return progressNum;
    }

    public void setProgressNum(int progressNum) {
        this.progressNum = progressNum;
    }
}
