package com.CallaVan.CallaVan.bean;

import java.io.Serializable;

/**
 * A music album, parsed by Gson; releaseDate is epoch milliseconds as text.
 */
public class Album implements Serializable {
    private String id;
    private String cover;
    private String detail;
    private String albumName;
    private String releaseDate;

    public String getId() {
        return id;
    }

    public String getCover() {
        return cover;
    }

    public String getDetail() {
        return detail;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getReleaseDate() {
        return releaseDate;
    }
}
