package com.CallaVan.CallaVan.widget;

import com.CallaVan.CallaVan.bean.ResponseArticleListEntity;
import com.CallaVan.CallaVan.widget.base.StateView;

/**
 * 文章列表视图装载监听器
 */
public interface ArticleListListener extends StateView {

    /**
     * show article list
     */
    void showArticleList(ResponseArticleListEntity article);

    /**
     * append article list
     */
    void appendArticleList(ResponseArticleListEntity article);


}
