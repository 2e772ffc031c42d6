/*
 * Declares loading one page of the book list under a caller's tag and request code.
 */
package com.CallaVan.CallaVan.model;

public interface BookListCallback {

    void loadBookList(String tag, int requestCode, int page);
}
