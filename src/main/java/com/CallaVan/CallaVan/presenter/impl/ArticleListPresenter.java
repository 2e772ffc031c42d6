/*
 * Connects an ArticleListView to ArticleListRequest. Requests pass through to the model with their
 * tag, request code, group and page. Results return to this presenter as a CodedCallback, and the
 * request code decides which view method receives the data: first page, next page or banner.
 * Errors and failures both end as showError.
 */
package com.CallaVan.CallaVan.presenter.impl;

import android.content.Context;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.ResponseArticleListEntity;
import com.CallaVan.CallaVan.callback.CodedCallback;
import com.CallaVan.CallaVan.model.ArticleListCallback;
import com.CallaVan.CallaVan.model.impl.ArticleListRequest;
import com.CallaVan.CallaVan.presenter.ArticleListRequestListener;
import com.CallaVan.CallaVan.widget.ArticleListView;

public class ArticleListPresenter implements CodedCallback<ResponseArticleListEntity>, ArticleListRequestListener {
    private Context context = null;
    private ArticleListView view = null;
    /**
     * Held through the ArticleListCallback interface; the concrete ArticleListRequest reports back
     * to this presenter.
     */
    private ArticleListCallback model = null;

    public ArticleListPresenter(Context context, ArticleListView view) {
        this.context = context;
        this.view = view;
        model = new ArticleListRequest(this);
    }

    @Override
    public void onSuccess(int requestCode, ResponseArticleListEntity result) {
        // Loading is hidden before dispatch, so it also clears for request codes that match no
        // branch.
        view.hideLoading();
        // 266 is the first page, 276 the next page and 286 the banner articles; any other code only
        // hides loading.
        if (requestCode == 266) {
            view.onArticlesLoaded(result);
        } else if (requestCode == 276) {
            view.onMoreArticlesLoaded(result);
        } else if (requestCode == 286) {
            view.onBannerLoaded(result);
        }
    }

    @Override
    public void onError(String errorMsg) {
        view.hideLoading();
        view.showError(errorMsg);
    }

    @Override
    public void onFailure(String failureMsg) {
        view.hideLoading();
        view.showError(failureMsg);
    }

    @Override
    public void onArticleRequested(String tag, int requestCode, String groupName, int page, boolean isLoadMore) {
        // Any earlier indicator is cleared first; only a fresh load shows a new one, while
        // load-more keeps the current list visible.
        view.hideLoading();
        if (!isLoadMore) {
            view.showLoading(context.getString(R.string.loading));
        }
        model.loadArticleList(tag, requestCode, groupName, page);
    }
}
