/*
 * Declares loading one page of articles for a named group, with tag and request code.
 */
package com.CallaVan.CallaVan.model;

public interface ArticleListCallback {

    void loadArticleList(String tag, int requestCode, String groupName, int page);
}
