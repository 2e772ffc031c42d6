/*
 * Immutable general-purpose event holding a numeric code and a message string.
 */
package com.CallaVan.CallaVan.bean;

public class Event {
    public final int code;
    public final String msg;

    public Event(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
