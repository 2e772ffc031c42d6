/*
 * Keeps the running Application in a static field and builds the shared Volley RequestQueue from
 * it in onCreate, so any class can reach both through static getters; before onCreate has run
 * those getters return null.
 */
package com.CallaVan.CallaVan;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: the app-wide Context and the one Volley request queue.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;
    private static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        requestQueue = Volley.newRequestQueue(this);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Drops every request on the shared queue that carries this tag, such as the ones
     * ArticleDetailActivity tags with its TAG.
     */
    public void cancelAll(String tag) {
        getRequestQueue().cancelAll(tag);
    }
}
