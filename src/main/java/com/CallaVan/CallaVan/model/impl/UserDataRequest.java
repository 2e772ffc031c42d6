/*
 * Talks to the token and per-user list endpoints. Four login methods trade provider credentials,
 * or a username and password, for a user token. Three fetch methods post an existing token to get
 * the thumbs-up, music-like and bookmark lists. Each public method fills a parameter map, gets a
 * POST with matching response handling from a private factory, tags it and adds it to the shared
 * request queue. All four factories share one flow: parse the raw JSON with the shared Gson,
 * report code 1 as success with the request code, report any other code's msg as an error, and
 * report transport failures through onFailure.
 */
package com.CallaVan.CallaVan.model.impl;

import android.util.Log;

import com.CallaVan.CallaVan.model.UserDataCallback;
import com.CallaVan.CallaVan.bean.ResponseBookMark;
import com.CallaVan.CallaVan.bean.ResponseLoginEntity;
import com.CallaVan.CallaVan.bean.ResponseMusicLike;
import com.CallaVan.CallaVan.bean.ResponseThumbsUp;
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

public class UserDataRequest implements UserDataCallback {

    /**
     * Typed Object because it receives login, thumbs-up, music-like and bookmark entities alike;
     * the request code lets a receiver tell them apart.
     */
    private CodedCallback<Object> callback = null;
    /**
     * One parser, reused by every response listener the four factories create.
     */
    private Gson gson = null;

    public UserDataRequest(CodedCallback<Object> callback) {
        this.callback = callback;
        gson = new Gson();
    }

    @Override
    public void fetchSinaToken(final int requestCode,String accessToken) {
        Map<String, String> _params = new HashMap<>();
        // Unlike the bind calls, login sends no app token, only the provider's credentials,
        // because the token is what this call obtains.
        _params.put("access_token", accessToken);
        PostStringRequest _request = createLoginRequest("/userToken/sina/getToken",requestCode,_params);
        _request.setShouldCache(true);
        // These tag strings match the bind requests' tags, so a cancel by tag on a shared queue
        // would reach both kinds of request.
        _request.setTag("sina");
        RequestManager.getInstance().getRequestQueue().add(_request);
    }

    @Override
    public void fetchQqToken(final int requestCode,String accessToken) {
        Map<String, String> _params = new HashMap<>();
        _params.put("access_token", accessToken);
        PostStringRequest _request = createLoginRequest("/userToken/qq/getToken",requestCode,_params);
        _request.setShouldCache(true);
        _request.setTag("qq");
        RequestManager.getInstance().getRequestQueue().add(_request);
    }

    @Override
    public void fetchWechatToken(final int requestCode,String accessToken, String openid) {
        Map<String, String> _params = new HashMap<>();
        _params.put("access_token", accessToken);
        // As with binding, WeChat needs the openid alongside the access token.
        _params.put("openid", openid);
        PostStringRequest _request = createLoginRequest("/userToken/wechat/getToken",requestCode,_params);
        _request.setShouldCache(true);
        _request.setTag("wechat");
        RequestManager.getInstance().getRequestQueue().add(_request);
    }

    @Override
    public void fetchPhoneToken(final int requestCode,String username, String password) {
        Map<String, String> _params = new HashMap<>();
        // Phone login is the only one that sends a username and password instead of a provider
        // token.
        _params.put("username", username);
        _params.put("password", password);
        PostStringRequest _request = createLoginRequest("/userToken/getToken",requestCode,_params);
        _request.setShouldCache(true);
        _request.setTag("phone");
        RequestManager.getInstance().getRequestQueue().add(_request);
    }

    @Override
    public void fetchThumbsUp(final int requestCode,String token) {
        Map<String, String> _params = new HashMap<>();
        // The list fetches take the token as an argument instead of reading the stored app token,
        // so the caller chooses which token to query with.
        _params.put("token", token);
        PostStringRequest _request = createThumbsUpRequest("/thumbsup/getList",requestCode,_params);
        _request.setShouldCache(true);
        _request.setTag("ThumbsUp");
        RequestManager.getInstance().getRequestQueue().add(_request);
    }

    @Override
    public void fetchMusicLike(final int requestCode,String token) {
        Map<String, String> _params = new HashMap<>();
        _params.put("token", token);
        PostStringRequest _request = createMusicLikeRequest("/musiclike/getList",requestCode,_params);
        _request.setShouldCache(true);
        _request.setTag("MusicLike");
        RequestManager.getInstance().getRequestQueue().add(_request);
    }

    @Override
    public void fetchBookMark(final int requestCode,String token) {
        Map<String, String> _params = new HashMap<>();
        _params.put("token", token);
        PostStringRequest _request = createBookMarkRequest("/bookmark/getList",requestCode,_params);
        _request.setShouldCache(true);
        _request.setTag("BookMark");
        RequestManager.getInstance().getRequestQueue().add(_request);
    }


    /**
     * Builds a login POST. requestCode is final so the listener can return it along with the
     * parsed login entity.
     */
    private PostStringRequest createLoginRequest(String url_append, final int requestCode,Map<String,String> _params){
        PostStringRequest _request = new PostStringRequest(_params, AppHelper.getBaseUrl() + url_append,
                new TypeToken<ResponseLoginEntity>() {
                }.getType(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleLoginResponse(response);
            }

            public void handleLoginResponse(String response) {
                Log.d("onResponse", response.toString());
                ResponseLoginEntity responseentity = gson.fromJson(response, new TypeToken<ResponseLoginEntity>() {
                }.getType());
                // Code 1 is success; for example a reply with code 2 sends the server's msg to
                // onError, and no token is delivered.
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
                // toString() is forwarded instead of getMessage(), so the failure text starts with
                // the Volley error's class name.
                callback.onFailure(error.toString());
            }
        });
        return _request;
    }

    /**
     * Follows the same flow as createLoginRequest, but parses the reply as a ResponseThumbsUp for
     * the thumbs-up list.
     */
    private PostStringRequest createThumbsUpRequest(String url_append,final int requestCode,Map<String,String> _params){
        PostStringRequest _request = new PostStringRequest(_params, AppHelper.getBaseUrl() + url_append,
                new TypeToken<ResponseThumbsUp>() {
                }.getType(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleThumbsUpResponse(response);
            }

            public void handleThumbsUpResponse(String response) {
                Log.d("onResponse", response.toString());
                ResponseThumbsUp responseentity = gson.fromJson(response, new TypeToken<ResponseThumbsUp>() {
                }.getType());
                // A non-1 code ends in onError, so the caller's request code is lost on that path.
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
                callback.onFailure(error.toString());
            }
        });
        return _request;
    }

    /**
     * Follows the same flow as createLoginRequest; the listener parses the reply as a
     * ResponseMusicLike and passes that on.
     */
    private PostStringRequest createMusicLikeRequest(String url_append,final int requestCode,Map<String,String> _params){
        PostStringRequest _request = new PostStringRequest(_params, AppHelper.getBaseUrl() + url_append,
                new TypeToken<ResponseThumbsUp>() {
                }.getType(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleMusicLikeResponse(response);
            }

            public void handleMusicLikeResponse(String response) {
                Log.d("onResponse", response.toString());
                ResponseMusicLike responseentity = gson.fromJson(response, new TypeToken<ResponseMusicLike>() {
                }.getType());
                // Only code 1 reaches onSuccess with the music-like entity; any other code goes to
                // onError with the server's msg.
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
                callback.onFailure(error.toString());
            }
        });
        return _request;
    }

    /**
     * Follows the same flow as createLoginRequest; the listener parses the reply as a
     * ResponseBookMark and hands it to onSuccess with the request code.
     */
    private PostStringRequest createBookMarkRequest(String url_append,final int requestCode,Map<String,String> _params){
        PostStringRequest _request = new PostStringRequest(_params, AppHelper.getBaseUrl() + url_append,
                new TypeToken<ResponseThumbsUp>() {
                }.getType(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleBookMarkResponse(response);
            }

            public void handleBookMarkResponse(String response) {
                Log.d("onResponse", response.toString());
                ResponseBookMark responseentity = gson.fromJson(response, new TypeToken<ResponseBookMark>() {
                }.getType());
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
                // As in the other factories, the failure path gets only the error text and no
                // request code, so callers cannot tell which fetch failed from onFailure alone.
                callback.onFailure(error.toString());
            }
        });
        return _request;
    }
}
