/*
 * Loads a page address into the WebView, taking it either straight from the url extra or from one
 * GET to the server. The server reply is read in two steps: org.json checks code and msg, and only
 * the data member goes to Gson as an Article.
 */
package com.CallaVan.CallaVan.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.CallaVan.CallaVan.BaseApplication;
import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.Article;
import com.CallaVan.CallaVan.ui.activity.base.BaseActivity;
import com.CallaVan.CallaVan.util.AppHelper;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详情: shows the article's page (extra "url", its redirectUrl) in a WebView. Opened with the
 * extra "id" only, it first asks /article/getDetail for the article and shows its redirectUrl.
 */
public class ArticleDetailActivity extends BaseActivity {
    private static final String TAG = "ArticleDetailActivity";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both titles are cleared so the action bar's default label does not appear beside the
        // custom toolbar_title text.
        toolbar.setTitle("");
        setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText("文章");

        webView = (WebView) findViewById(R.id.webview_article_detail);
        // Without its own WebViewClient the WebView hands followed links to an outside browser;
        // this one keeps them in the view.
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("url");
        // The url extra wins whenever it is present; id is read only when it is absent.
        if (url != null) {
            webView.loadUrl(AppHelper.getPageUrl(url));
        } else {
            loadArticleDetail(getIntent().getStringExtra("id"));
        }
    }

    private void loadArticleDetail(String id) {
        StringRequest request = new StringRequest(Request.Method.GET, AppHelper.getBaseUrl() + "/article/getDetail?id=" + id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // Code 1 is success; any other code shows the server's msg as a toast and
                    // loads nothing.
                    if (jsonObj.getInt("code") == 1) {
                        // getString on the data object yields its JSON text, which Gson parses
                        // again into an Article.
                        Article article = new Gson().fromJson(jsonObj.getString("data"), Article.class);
                        webView.loadUrl(AppHelper.getPageUrl(article.getRedirectUrl()));
                    } else {
                        Toast.makeText(ArticleDetailActivity.this, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "getDetail failed: " + error);
                Toast.makeText(ArticleDetailActivity.this, R.string.error_network_short, Toast.LENGTH_SHORT).show();
            }
        });
        // The tag lets cancelAll(TAG) on the shared queue drop this request before it answers.
        request.setTag(TAG);
        BaseApplication.getRequestQueue().add(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
