/*
 * Unlike BookMark it has setters and no id or date, so the app builds it itself from a book, a
 * section and an int position.
 */
package com.CallaVan.CallaVan.bean;

/**
 * The last reading place of a book, kept locally with Gson.
 */
public class DefaultBookMark {
    private Book book;
    private Section section;
    private int position;

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
