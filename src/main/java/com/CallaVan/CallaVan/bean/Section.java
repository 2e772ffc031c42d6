package com.CallaVan.CallaVan.bean;

import java.io.Serializable;

/**
 * A section (chapter) of a book, parsed by Gson and passed between screens.
 */
public class Section implements Serializable {
    private String id;
    private String sectionName;
    private Book book;

    public String getId() {
        return id;
    }

    public String getSectionName() {
        return sectionName;
    }

    public Book getBook() {
        return book;
    }
}
