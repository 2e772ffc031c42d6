/*
 * Gson envelope of code, msg and a list of articles; only the list has a getter, so code and msg
 * are read only by toString.
 */
package com.CallaVan.CallaVan.bean;

import java.util.ArrayList;

/**
 * Reply of /article/getList: one page of articles.
 */
public class ResponseArticleListEntity {
    private int code;
    private String msg;
    private ArrayList<Article> data;

    public ArrayList<Article> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResponseArticleListEntity{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
