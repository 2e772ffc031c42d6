package com.CallaVan.CallaVan.presenter;

public interface ArticleListRequestListener {

    /**
     * key, key2 and key3 are passed straight through by the implementing presenter.
     */
    void onArticleRequested(String key, int key2, String key3, int type, boolean isLoadMore);
}
