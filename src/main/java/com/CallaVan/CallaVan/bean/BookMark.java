/*
 * Read-only Gson holder that ties a Book and one of its Sections to an int position and a detail
 * text, along with the id and creation time the server gave the bookmark.
 */
package com.CallaVan.CallaVan.bean;

import java.io.Serializable;

/**
 * A bookmark saved on the server; createdDate is epoch milliseconds as text.
 */
public class BookMark implements Serializable {
    private String id;
    private Section section;
    private Book book;
    private int position;
    private String detail;
    private String createdDate;

    public String getId() {
        return id;
    }

    public Section getSection() {
        return section;
    }

    public Book getBook() {
        return book;
    }

    public int getPosition() {
        return position;
    }

    public String getDetail() {
        return detail;
    }

    public String getCreatedDate() {
        return createdDate;
    }
}
