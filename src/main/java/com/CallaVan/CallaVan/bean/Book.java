/*
 * Read-only Gson holder for one book; being Serializable it can travel as an Intent extra, and it
 * is nested inside BookMark, DefaultBookMark and Section.
 */
package com.CallaVan.CallaVan.bean;

import java.io.Serializable;

/**
 * A book, parsed by Gson and passed between screens; releaseDate is epoch milliseconds as text.
 */
public class Book implements Serializable {
    private String id;
    private String cover;
    private String bookName;
    /**
     * Left at 0 when the reply has no likeCount, since Gson does not set absent fields.
     */
    private int likeCount;
    private String shareUrl;
    private String releaseDate;
    private String detail;
    private String author;

    public String getId() {
        return id;
    }

    public String getCover() {
        return cover;
    }

    public String getBookName() {
        return bookName;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getDetail() {
        return detail;
    }

    public String getAuthor() {
        return author;
    }
}
