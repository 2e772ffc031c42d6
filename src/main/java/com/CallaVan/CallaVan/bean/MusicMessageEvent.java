/*
 * Immutable event pairing a numeric code with a message string, both fixed.
 */
package com.CallaVan.CallaVan.bean;

public class MusicMessageEvent {
    public final int code;
    public final String msg;

    public MusicMessageEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
