/*
 * Immutable pairing of a numeric result code with the TaskBookInfo it concerns.
 */
package com.CallaVan.CallaVan.bean;

public class DownloadBookEvent {
    public final int code;
    public final TaskBookInfo ti;

    public DownloadBookEvent(int code, TaskBookInfo ti) {
        this.code = code;
        this.ti = ti;
    }
}
