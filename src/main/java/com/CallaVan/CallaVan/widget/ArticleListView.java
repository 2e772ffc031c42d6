/*
 * Callbacks a screen implements to receive article results: a first load to show, a further page
 * to append, and banner articles, on top of StateView's members.
 */
package com.CallaVan.CallaVan.widget;

import com.CallaVan.CallaVan.bean.ResponseArticleListEntity;
import com.CallaVan.CallaVan.widget.base.StateView;

public interface ArticleListView extends StateView  {

    /**
     * show article list
     */
    void onArticlesLoaded(ResponseArticleListEntity article);

    /**
     * append article list
     */
    void onMoreArticlesLoaded(ResponseArticleListEntity article);

    /**
     * show banner articles
     */
    void onBannerLoaded(ResponseArticleListEntity results);
}
