package com.CallaVan.CallaVan.presenter;

public interface ArticleListRequestListener {

    /**
     * tag, requestCode and groupName are passed straight through by the implementing presenter.
     */
    void onArticleRequested(String tag, int requestCode, String groupName, int page, boolean isLoadMore);
}
