/*
 * Contract for asking a presenter to load one page of albums by tag.
 */
package com.CallaVan.CallaVan.presenter;

public interface AlbumListRequestListener{
    void onAlbumRequested(String tag, int requestCode, int page, boolean isLoadMore);
}
