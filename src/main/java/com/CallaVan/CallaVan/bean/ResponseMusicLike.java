package com.CallaVan.CallaVan.bean;

import java.util.ArrayList;

/**
 * Reply of /musiclike/getList: the songs the user liked.
 */
public class ResponseMusicLike {
    private int code;
    private String msg;
    private ArrayList<Song> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<Song> getData() {
        return data;
    }
}
