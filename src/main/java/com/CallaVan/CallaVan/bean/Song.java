/*
 * Read-only Gson holder for one song; MusicPlayerActivity receives a list of them as its songList
 * extra and shows the song's name, its composer and its Album's name, and that Album may be null.
 */
package com.CallaVan.CallaVan.bean;

import java.io.Serializable;

/**
 * A song, parsed by Gson and passed between screens.
 */
public class Song implements Serializable {
    private String id;
    private Album album;
    private String songName;
    private String composer;
    private int likeCount;
    private String shareUrl;

    public String getId() {
        return id;
    }

    public Album getAlbum() {
        return album;
    }

    public String getSongName() {
        return songName;
    }

    public String getComposer() {
        return composer;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
