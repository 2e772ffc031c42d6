/*
 * Declares loading one page of the album list under a caller's tag and request code.
 */
package com.CallaVan.CallaVan.model;

public interface AlbumListCallback {

    void loadAlbumList(String tag, int requestCode, int page);
}
