/*
 * Loads one page of articles for a group. It picks the endpoint by the stored user level, logs the
 * final URL, and queues a request under the caller's tag. The request parses the reply into an
 * article-list entity, which goes to the coded callback with the original request code; on a
 * transport error only the message is passed on.
 */
package com.CallaVan.CallaVan.model.impl;

import android.util.Log;

import com.CallaVan.CallaVan.model.ArticleListCallback;
import com.CallaVan.CallaVan.bean.ResponseArticleListEntity;
import com.CallaVan.CallaVan.callback.CodedCallback;
import com.CallaVan.CallaVan.request.GsonRequest;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.util.RequestManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

public class ArticleListRequest implements ArticleListCallback {
    private CodedCallback<ResponseArticleListEntity> callback = null;


    public ArticleListRequest(CodedCallback<ResponseArticleListEntity> callback) {
        this.callback = callback;
    }

    @Override
    public void loadArticleList(String tag,final int requestCode, String groupName, int page) {
        String fetch_article_list_url = "/article/getList";
        // A user level of 0 or below keeps /article/getList; any level above 0 switches to
        // /article/getAllList.
        if(AppHelper.getUserLevel() > 0){
            fetch_article_list_url = "/article/getAllList";
        }

        GsonRequest<ResponseArticleListEntity> articlerequest;

        // For page 3, group news and a level-1 user this gives base +
        // /article/getAllList?p=3&groupName=news, with groupName appended as given.
        String url_request = AppHelper.getBaseUrl() + fetch_article_list_url + "?p=" + page + "&groupName=" + groupName;
        Log.d("onResponse ", "url = " + url_request);
        articlerequest = new GsonRequest<ResponseArticleListEntity>(url_request, null,
                new TypeToken<ResponseArticleListEntity>() {
                }.getType(), new Response.Listener<ResponseArticleListEntity>() {
            @Override
            public void onResponse(ResponseArticleListEntity response) {
                handleResponse(response);
            }

            public void handleResponse(ResponseArticleListEntity response) {
                Log.d("onResponse ", "response = " + response);
                // The entity is passed on as success without checking any result code inside it.
                callback.onSuccess(requestCode, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the error's message is forwarded, so the callback gets no request code on
                // failure.
                callback.onFailure(error.getMessage());
            }
        });
        articlerequest.setShouldCache(true);
        articlerequest.setTag(tag);
        RequestManager.getInstance().getRequestQueue().add(articlerequest);
    }
}
