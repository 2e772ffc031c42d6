/*
 * Mutable state of one book download task, keyed by taskId and pointing at the book through
 * bookId, with a setter per field so progress and status can change as the task runs.
 */
package com.CallaVan.CallaVan.bean;

/**
 * A book download task of BookDownloadService; progress is a percentage.
 */
public class TaskBookInfo {
    private String taskId;
    private String taskName;
    /**
     * A plain int; nothing here keeps it within 0 to 100.
     */
    private int progress;
    private String bookId;
    private int status;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
