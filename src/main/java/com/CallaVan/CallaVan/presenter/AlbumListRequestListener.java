package com.CallaVan.CallaVan.presenter;

public interface AlbumListRequestListener{
    void onAlbumRequested(String key, int key2, int type, boolean isLoadMore);
}
