package com.CallaVan.CallaVan.bean.net;

import com.CallaVan.CallaVan.bean.Book;

import java.util.ArrayList;

/**
 * Reply of /book/getList: one page of books.
 */
public class ResponseBookListEntity {
    private ArrayList<Book> data;

    public ArrayList<Book> getData() {
        return data;
    }
}
