package com.CallaVan.CallaVan.bean;

import java.util.ArrayList;

/**
 * Reply of /album/getList: one page of albums.
 */
public class ResponseAlbumListEntity {
    private ArrayList<Album> data;

    public ArrayList<Album> getData() {
        return data;
    }
}
