/*
 * Sends account-binding POSTs for the three login providers and for a phone number, and reports
 * every outcome through one coded callback. Each public method fills a parameter map with the
 * provider's credentials plus the current app token. It then gets a request with URL and listeners
 * from createBindRequest, tags it with the provider name and adds it to the shared request queue.
 * The response listener parses the raw JSON into a user entity and splits the outcome three ways:
 * success with the caller's request code, a server-reported error message, or a transport failure.
 */
package com.CallaVan.CallaVan.model.impl;

import android.util.Log;

import com.CallaVan.CallaVan.model.AccountBindCallback;
import com.CallaVan.CallaVan.bean.ResponseUserEntity;
import com.CallaVan.CallaVan.callback.CodedCallback;
import com.CallaVan.CallaVan.request.PostStringRequest;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.util.RequestManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class AccountBindRequest implements AccountBindCallback {

    /**
     * Receives all results; the request code given to a bind call is handed back only through
     * onSuccess, not with errors or failures.
     */
    private CodedCallback<Object> callback = null;
    /**
     * One parser, reused by every response listener that createBindRequest builds for this
     * instance.
     */
    private Gson gson = null;

    public AccountBindRequest(CodedCallback<Object> callback) {
        this.callback = callback;
        gson = new Gson();
    }

    @Override
    public void bindSina(final int requestCode,String accessToken) {
        Map<String, String> _params = new HashMap<>();
        _params.put("access_token", accessToken);
        // The current app token identifies which signed-in account the provider is bound to; every
        // bind method adds it.
        _params.put("token", AppHelper.getToken());
        PostStringRequest _request = createBindRequest("/user/sina/bind",requestCode,_params);
        _request.setShouldCache(true);
        // The tag names the provider, so pending binds of that kind can be cancelled together
        // through the queue by tag.
        _request.setTag("sina");
        RequestManager.getInstance().getRequestQueue().add(_request);
    }

    @Override
    public void bindQq(final int requestCode,String accessToken) {
        Map<String, String> _params = new HashMap<>();
        _params.put("access_token", accessToken);
        _params.put("token", AppHelper.getToken());
        PostStringRequest _request = createBindRequest("/user/qq/bind",requestCode,_params);
        _request.setShouldCache(true);
        _request.setTag("qq");
        RequestManager.getInstance().getRequestQueue().add(_request);
    }

    @Override
    public void bindWechat(final int requestCode,String accessToken, String openid) {
        Map<String, String> _params = new HashMap<>();
        _params.put("access_token", accessToken);
        // WeChat is the only provider here that also needs an openid alongside its access token.
        _params.put("openid", openid);
        _params.put("token", AppHelper.getToken());
        PostStringRequest _request = createBindRequest("/user/wechat/bind",requestCode,_params);
        _request.setShouldCache(true);
        _request.setTag("wechat");
        RequestManager.getInstance().getRequestQueue().add(_request);
    }

    @Override
    public void bindPhone(final int requestCode,String phone) {
        Map<String, String> _params = new HashMap<>();
        _params.put("phone", phone);
        _params.put("token", AppHelper.getToken());
        PostStringRequest _request = createBindRequest("/user/phone/bind",requestCode,_params);
        _request.setShouldCache(true);
        _request.setTag("phone");
        RequestManager.getInstance().getRequestQueue().add(_request);
    }

    /**
     * Appends url_append to the base URL. requestCode is final so the anonymous listener can
     * capture it and return it on success.
     */
    private PostStringRequest createBindRequest(String url_append,final int requestCode,Map<String,String> _params){
        PostStringRequest _request = new PostStringRequest(_params, AppHelper.getBaseUrl() + url_append,
                new TypeToken<ResponseUserEntity>() {
                }.getType(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleBindResponse(response);
            }

            public void handleBindResponse(String response) {
                Log.d("onResponse", response.toString());
                ResponseUserEntity responseentity = gson.fromJson(response, new TypeToken<ResponseUserEntity>() {
                }.getType());
                // Only code 1 counts as success; for example a reply with code 0 goes to onError
                // with the server's msg text instead.
                if (responseentity.getCode() == 1) {
                    callback.onSuccess(requestCode, responseentity);
                } else {
                    callback.onError(responseentity.getMsg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("onErrorResponse", error.toString());
                // Volley failures arrive here instead of onResponse; the error's string form,
                // which includes its class name, goes to onFailure.
                callback.onFailure(error.toString());
            }
        });
        return _request;
    }
}
