/*
 * Connects BookFragment to BookListRequest. A page request is forwarded to the model, which calls
 * back into this presenter; success hands the book data to the fragment and errors or failures
 * show their text, each after hiding the loading indicator.
 */
package com.CallaVan.CallaVan.presenter.impl;

import android.content.Context;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.net.ResponseBookListEntity;
import com.CallaVan.CallaVan.callback.CodedCallback;
import com.CallaVan.CallaVan.model.impl.BookListRequest;
import com.CallaVan.CallaVan.presenter.BookListRequestListener;
import com.CallaVan.CallaVan.ui.fragment.BookFragment;

/**
 * presenter层，通过加载数据并更新到View持有对象--fragment
 */
public class BookListPresenter implements CodedCallback<ResponseBookListEntity>, BookListRequestListener {
    private Context context = null;
    private BookFragment fragment = null;
    private BookListRequest model = null;

    public BookListPresenter(Context context, BookFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        model = new BookListRequest(this);
    }

    @Override
    public void onSuccess(int requestCode, ResponseBookListEntity result) {
        fragment.hideLoading();
        //更新数据到View持有对象
        fragment.setBooks(result.getData());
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
    public void onLoadRequested(String tag, int requestCode, int page, boolean isLoadMore) {
        // Clears any earlier indicator; only a fresh load shows a new one, so load-more paging
        // leaves the current list visible.
        fragment.hideLoading();
        if (!isLoadMore) {
            fragment.showLoading(context.getString(R.string.loading));
        }

        // model layer 取数据
        model.loadBookList(tag, requestCode, page);
    }
}
