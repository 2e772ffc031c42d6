package com.CallaVan.CallaVan.bean;

import java.util.ArrayList;

/**
 * Reply of /thumbsup/getList: the articles the user liked.
 */
public class ResponseThumbsUp {
    private int code;
    private String msg;
    private ArrayList<Article> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<Article> getData() {
        return data;
    }
}
