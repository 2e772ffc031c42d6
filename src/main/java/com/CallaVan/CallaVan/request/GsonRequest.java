/*
 * Volley request whose reply body Gson decodes into the given Type. The constructor picks the HTTP
 * method from params, and Volley sends getParams as the form body of a POST. parseNetworkResponse
 * runs on a Volley worker thread, and deliverResponse passes the result to the listener on the
 * main thread.
 */
package com.CallaVan.CallaVan.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * A request whose reply body is parsed with Gson into T. It is a POST of the params when they are
 * given, else a GET.
 */
public class GsonRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    private final Map<String, String> params;
    private final Type type;
    private final Response.Listener<T> listener;

    public GsonRequest(String url, Map<String, String> params, Type type, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        // A null map means GET; any map, even an empty one, means POST.
        super(params == null ? Method.GET : Method.POST, url, errorListener);
        this.params = params;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset named in Content-Type, or UTF-8 when none is named.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = gson.fromJson(json, type);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // A bad charset or malformed JSON becomes a ParseError, which reaches the error
            // listener instead of the success one.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
