/*
 * Volley string request always sent as POST. Its form body comes from the params map given at
 * construction, which Volley reads through getParams when it builds the request body.
 */
package com.CallaVan.CallaVan.request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PostStringRequest extends StringRequest {

    private Map<String, String> params = new HashMap<>();

    public PostStringRequest(Map<String, String> params, String url, Type type, Response.Listener
            listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        // The caller's map is kept, not copied, so entries added before the request is sent still
        // reach the body.
        this.params = params;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
