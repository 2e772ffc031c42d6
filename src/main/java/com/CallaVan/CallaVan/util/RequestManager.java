package com.CallaVan.CallaVan.util;

import com.CallaVan.CallaVan.BaseApplication;
import com.android.volley.RequestQueue;

/**
 * Reaches the app's one Volley queue, the one BaseApplication holds.
 */
public class RequestManager {
    private static final RequestManager instance = new RequestManager();

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return BaseApplication.getRequestQueue();
    }
}
