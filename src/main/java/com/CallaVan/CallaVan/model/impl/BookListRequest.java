/*
 * Fetches one page of the book list. The request parses the reply into a book-list entity and
 * hands it with the caller's request code to the callback; on a transport error only the message
 * is passed on. The caller's tag is set before the request joins the shared queue, so pending
 * loads can be cancelled by tag.
 */
package com.CallaVan.CallaVan.model.impl;

import com.CallaVan.CallaVan.model.BookListCallback;
import com.CallaVan.CallaVan.bean.net.ResponseBookListEntity;
import com.CallaVan.CallaVan.callback.CodedCallback;
import com.CallaVan.CallaVan.request.GsonRequest;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.util.RequestManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

public class BookListRequest implements BookListCallback {
    private CodedCallback<ResponseBookListEntity> callback = null;


    public BookListRequest(CodedCallback<ResponseBookListEntity> callback) {
        this.callback = callback;
    }

    @Override
    public void loadBookList(String tag,final int requestCode, int page) {
        // The page becomes the p query parameter; page 1 gives base + /book/getList?&p=1.
        GsonRequest<ResponseBookListEntity> booklistrequest = new GsonRequest<ResponseBookListEntity>(AppHelper.getBaseUrl() + "/book/getList?&p=" + page, null,
                new TypeToken<ResponseBookListEntity>() {
                }.getType(), new Response.Listener<ResponseBookListEntity>() {
            @Override
            public void onResponse(ResponseBookListEntity response) {
                handleResponse(response);
            }

            public void handleResponse(ResponseBookListEntity response) {
                // Any parsed entity is treated as success; no result code inside it is checked.
                callback.onSuccess(requestCode, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(error.getMessage());
            }
        });

        // With caching on, a page that was already loaded may be served from the queue's cache.
        booklistrequest.setShouldCache(true);
        booklistrequest.setTag(tag);
        RequestManager.getInstance().getRequestQueue().add(booklistrequest);
    }
}
