/*
 * Mutable record of one book in the download list, with a getter and setter per field so the app
 * can change an entry in place before saving the list again.
 */
package com.CallaVan.CallaVan.bean;

/**
 * A downloaded book in the local download list, kept with Gson.
 */
public class DownloadBook {
    private String bookName;
    private String author;
    private String id;
    private int status;
    /**
     * Progress is kept twice, as text here and as progressNum below; each setter changes only its
     * own field, so callers must set both to keep them in step.
     */
    private String progress;
    private int progressNum;
    private int sectionCount;

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public int getSectionCount() {
        return sectionCount;
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }
}
