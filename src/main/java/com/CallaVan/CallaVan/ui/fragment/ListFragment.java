/*
 * Shows a paged news article list loaded with Volley and opens an article's detail screen, passing
 * its id and redirect URL. onCreateView binds views, picks the endpoint from the stored user level
 * and loads page 1. Scrolling down to the last row loads the next page, and pull-to-refresh drops
 * everything and starts again from page 1. The page counter and isLoading flag are shared by all
 * three paths: loadArticles sets isLoading and advances page, and only a full page of 10 clears
 * the flag for the next scroll load. onResume and onPause report page visits to Umeng's
 * MobclickAgent.
 */
package com.CallaVan.CallaVan.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.CallaVan.CallaVan.BaseApplication;
import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.Article;
import com.CallaVan.CallaVan.ui.activity.ArticleDetailActivity;
import com.CallaVan.CallaVan.ui.adapter.ArticleListAdapter;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.widget.OnItemClickListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListFragment extends Fragment {


    @Bind(R.id.recyclerView_list)
    RecyclerView rv;
    @Bind(R.id.refreshLayout_list)
    SwipeRefreshLayout refreshLayout;
    private static final String TAG = "ListFragment";
    private static final String REQUEST_TAG = "MainActivity";

    private LinearLayoutManager layoutManager;
    private ArticleListAdapter adapter;
    private ArrayList<Article> articles =  new ArrayList<>();
    /**
     * Next page to request; loadArticles uses it and then increments it, e.g. the first call asks
     * for p=1 and leaves 2.
     */
    private int page = 1;
    /**
     * While true the scroll listener starts no load; it stays true after a short page, an error or
     * a parse failure until pull-to-refresh clears it.
     */
    private boolean isLoading = false;
    /**
     * Endpoint path joined to AppHelper.getBaseUrl(); onCreateView replaces it with
     * /article/getAllList when the stored level is above 0.
     */
    private String url = "/article/getList";
    public void setRefreshEnabled(boolean enabled) {
        // refreshLayout is null before binding, so the call then does nothing.
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_list,container,false);
        // Binding must happen before rv and refreshLayout are used below.
        ButterKnife.bind(this,v);
        SharedPreferences sp = getActivity().getSharedPreferences(getString(R.string.user_key),Context.MODE_PRIVATE);
        // The level is read from the preferences file named by R.string.user_key, key userLv,
        // defaulting to 0 when absent.
        int userLevel = sp.getInt("userLv",0);

        if(userLevel>0)
            url = "/article/getAllList";

        layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        rv.setLayoutManager(layoutManager);
        adapter = new ArticleListAdapter(getActivity());

        page = 1;
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener<Article>() {
            @Override
            public void onItemClick(View view, Article article) {
                Log.d(getTag(), "onItemClick,id=" + article.getId());
                Intent it = new Intent(getActivity(), ArticleDetailActivity.class);
                it.putExtra("id", article.getId());
                it.putExtra("url", article.getRedirectUrl());
                startActivity(it);
            }
        });
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads more only while scrolling down with the last item visible, e.g. 10 items
                // and last visible position 9 satisfies 9 >= 9.
                if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1  && dy > 0) {
                    if (isLoading){
                        Log.d(getTag(), "loading more");
                        return;
                    }
                    loadArticles();
                }
            }
        });
        // Runs before the refresh listener exists; its response stops the spinner either way.
        loadArticles();
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(),R.color
                .theme));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                               @Override
                                               public void onRefresh() {
                                                   // Pull-to-refresh resets to page 1 and puts in a
                                                   // fresh adapter, so old items are dropped before the
                                                   // reload; a page still loading is cancelled so it
                                                   // does not land in the fresh adapter.
                                                   BaseApplication.getRequestQueue().cancelAll(REQUEST_TAG);
                                                   page = 1;
                                                   adapter = new ArticleListAdapter(getActivity());
                                                   rv.setAdapter(adapter);
                                                   isLoading = false;
                                                   loadArticles();
                                                   // The new adapter starts without a listener, so taps
                                                   // are wired again here.
                                                   adapter.setOnItemClickListener(new OnItemClickListener<Article>() {
                                                       @Override
                                                       public void onItemClick(View view, Article article) {
                                                           Log.d(getTag(), "onItemClick,id=" + article.getId());
                                                           Intent it = new Intent(getActivity(), ArticleDetailActivity.class);
                                                           it.putExtra("id", article.getId());
                                                           it.putExtra("url",article.getRedirectUrl());
                                                           startActivity(it);
                                                       }
                                                   });
                                               }
                                           });

                return v;
    }




    private void loadArticles(){
        isLoading = true;
        // The page is post-incremented while the URL is built, e.g. page 3 gives
        // ...?groupName=News&p=3 and leaves page at 4 before the response arrives.
        StringRequest request = new StringRequest(StringRequest.Method.GET,
                AppHelper.getBaseUrl() + url + "?groupName=News&p=" + page++,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("get", response);
                        Gson gson = new Gson();
                        // This local list shadows the articles field, which the response never
                        // touches.
                        ArrayList<Article> articles = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            for (int i = 0;i < jsonArray.length(); i++){
                                // Each element of the data array is turned back into text and
                                // mapped to an Article by Gson.
                                articles.add(gson.fromJson(jsonArray.get(i).toString(),Article.class));

                            }
                            adapter.addItems(articles);
                            // A page of exactly 10 is taken to mean more may follow; any other
                            // size leaves isLoading set.
                            if(articles.size()==10)
                            {
                                isLoading = false;

                            }
                        }catch (JSONException e){

                            // On a JSON error nothing from this page reaches the adapter and
                            // isLoading stays true.
                            e.printStackTrace();

                        }
                        // Runs after success and after a parse failure alike, so the refresh
                        // spinner does not stay on for this request.
                        refreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {


                // On a network error only the spinner stops; page has already advanced and
                // isLoading stays true.
                refreshLayout.setRefreshing(false);
            }
        });

        // The tag marks this request in the shared queue so a refresh can cancel it.
        request.setTag(REQUEST_TAG);
        BaseApplication.getRequestQueue().add(request);

    }


    @Override
    public void onResume() {

        super.onResume();
        // Paired with onPageEnd in onPause under TAG so Umeng measures time spent on this page.
        MobclickAgent.onPageStart(TAG);

    }

    @Override
    public void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd(TAG);

    }




}
