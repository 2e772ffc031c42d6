/*
 * Gson envelope of a result code, a message and the bookmark list; getData is null when the reply
 * carries no data member.
 */
package com.CallaVan.CallaVan.bean;

import java.util.ArrayList;

/**
 * Reply of /bookmark/getList: the user's bookmarks.
 */
public class ResponseBookMark {
    private int code;
    private String msg;
    private ArrayList<BookMark> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<BookMark> getData() {
        return data;
    }
}
