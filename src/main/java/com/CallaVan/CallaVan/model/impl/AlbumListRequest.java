/*
 * Fetches one page of the album list. The request parses the reply into an album-list entity and
 * passes either that entity with the caller's request code or the error message to the callback.
 * The caller's tag is attached before queuing, so pending loads can be cancelled as a group.
 */
package com.CallaVan.CallaVan.model.impl;

import com.CallaVan.CallaVan.model.AlbumListCallback;
import com.CallaVan.CallaVan.bean.ResponseAlbumListEntity;
import com.CallaVan.CallaVan.callback.CodedCallback;
import com.CallaVan.CallaVan.request.GsonRequest;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.util.RequestManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

public class AlbumListRequest implements AlbumListCallback {
    private CodedCallback<ResponseAlbumListEntity> callback = null;


    public AlbumListRequest(CodedCallback<ResponseAlbumListEntity> callback) {
        this.callback = callback;
    }

    @Override
    public void loadAlbumList(String tag,final int requestCode, int page) {
        // The page becomes the p query parameter; page 2 gives base + /album/getList?&p=2.
        GsonRequest<ResponseAlbumListEntity> albumlistrequest = new GsonRequest<ResponseAlbumListEntity>(AppHelper.getBaseUrl() + "/album/getList?&p=" + page, null,
                new TypeToken<ResponseAlbumListEntity>() {
                }.getType(), new Response.Listener<ResponseAlbumListEntity>() {
            @Override
            public void onResponse(ResponseAlbumListEntity response) {
                handleResponse(response);
            }

            public void handleResponse(ResponseAlbumListEntity response) {
                // No result code is checked here: any parsed entity is reported as success.
                callback.onSuccess(requestCode, response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(error.getMessage());
            }
        });

        // Caching is enabled, so a repeated page may be answered from the queue's cache.
        albumlistrequest.setShouldCache(true);
        albumlistrequest.setTag(tag);
        RequestManager.getInstance().getRequestQueue().add(albumlistrequest);
    }
}
