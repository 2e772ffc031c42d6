/*
 * Immutable pair of result code and message text; BindPresenter posts it with 2002 or 2003.
 */
package com.CallaVan.CallaVan.bean;

public class BindMessageEvent {
    public final int code;
    public final String msg;

    public BindMessageEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
