/*
 * Connects MusicFragment to AlbumListRequest. A page request goes to the model, and the model
 * reports back through this presenter's CodedCallback methods, which hide the loading indicator
 * and then either hand the album data to the fragment or show the error text. The model gets this
 * presenter as its callback at construction, so no other wiring is needed.
 */
package com.CallaVan.CallaVan.presenter.impl;

import android.content.Context;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.ResponseAlbumListEntity;
import com.CallaVan.CallaVan.callback.CodedCallback;
import com.CallaVan.CallaVan.model.impl.AlbumListRequest;
import com.CallaVan.CallaVan.presenter.AlbumListRequestListener;
import com.CallaVan.CallaVan.ui.fragment.MusicFragment;

public class AlbumListPresenter implements CodedCallback<ResponseAlbumListEntity>, AlbumListRequestListener {
    private Context context = null;
    private MusicFragment fragment = null;
    private AlbumListRequest model = null;

    public AlbumListPresenter(Context context, MusicFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        model = new AlbumListRequest(this);
    }

    @Override
    public void onSuccess(int requestCode, ResponseAlbumListEntity result) {
        fragment.hideLoading();
        fragment.showAlbums(result.getData());
    }

    @Override
    public void onError(String errorMsg) {
        fragment.hideLoading();
        fragment.showError(errorMsg);
    }

    @Override
    public void onFailure(String failureMsg) {
        fragment.hideLoading();
        fragment.showError(failureMsg);
    }

    @Override
    public void onAlbumRequested(String tag, int requestCode, int page, boolean isLoadMore) {
        // Clears any indicator left from an earlier request; a new one appears only for a fresh
        // load, so paging in more albums does not cover the list already shown.
        fragment.hideLoading();
        if (!isLoadMore) {
            fragment.showLoading(context.getString(R.string.loading));
        }
        model.loadAlbumList(tag, requestCode, page);
    }
}
