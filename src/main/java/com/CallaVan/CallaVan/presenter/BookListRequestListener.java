/*
 * Contract for asking a presenter to load one page of books by tag.
 */
package com.CallaVan.CallaVan.presenter;

public interface BookListRequestListener {
    
    void onLoadRequested(String tag, int requestCode, int page, boolean isLoadMore);
}
