/*
 * Immutable code and message pair; LoginPresenter posts 2000 on success, 2001 on error.
 */
package com.CallaVan.CallaVan.bean;

public class LoginMessageEvent {
    public final int code;
    public final String msg;

    public LoginMessageEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
