/*
 * Lists a section's articles in a RecyclerView, loading them page by page from the section list
 * endpoint as the user scrolls to the end. Pull-to-refresh restarts from page 1 with a fresh
 * adapter. page holds the next page to ask for: loadArticles uses it and then increments it, and a
 * failed or unparseable reply steps it back. isLoading stops scrolling from sending a second
 * request while one is out. Requests are tagged with the fragment so refresh can cancel them.
 */
package com.CallaVan.CallaVan.ui.fragment;

import android.content.Intent;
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
import com.CallaVan.CallaVan.bean.Section;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.ui.activity.ArticleDetailActivity;
import com.CallaVan.CallaVan.ui.adapter.ArticleListAdapter;
import com.CallaVan.CallaVan.widget.OnItemClickListener;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionDownloadFragment extends Fragment {

    /**
     * Goes into the id query parameter of every page request.
     */
    private String sectionId;

    @Bind(R.id.recyclerView_list)
    RecyclerView rv;

    @Bind(R.id.refreshLayout_list)
    SwipeRefreshLayout refreshLayout;

    private ArticleListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<Article> articles = new ArrayList<>();
    /**
     * Number of the next page to request, starting at 1.
     */
    private int page = 1;
    /**
     * True from the moment a request is queued until its reply or error arrives.
     */
    private boolean isLoading = false;

    /**
     * Does nothing until the view is bound, since refreshLayout is null before onCreateView.
     */
    public void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.bind(this, view);

        // An extra layout space of 300 pixels makes the manager lay out rows beyond the visible
        // area, so rows just off screen are ready before they scroll in.
        layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        rv.setLayoutManager(layoutManager);
        adapter = new ArticleListAdapter(getActivity());
        // Reset because the fragment can outlive its view; a re-created view starts from page 1
        // with an empty adapter.
        page = 1;
        rv.setAdapter(adapter);
        final OnItemClickListener<Article> itemClickListener = new OnItemClickListener<Article>() {
            @Override
            public void onItemClick(View view, Article data) {
                Log.d(getTag(), "onItemClick");
                Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                intent.putExtra("id", data.getId());
                startActivity(intent);
            }
        };
        adapter.setOnItemClickListener(itemClickListener);

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();

                // Loads more only while scrolling down with the last item visible. With 20 items,
                // position 19 visible and dy 5 triggers a load; a layout pass with dy 0 does not.
                if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {
                    if (!isLoading) {
                        loadArticles();
                    } else {
                        Log.d(getTag(), "loading more");
                    }
                }
            }
        });

        // The first page is requested at once, before the refresh listener is set.
        loadArticles();

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.theme));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swapping in a new adapter throws away the loaded items before page 1 is fetched
                // again; a page still loading is cancelled so it does not land in the new adapter.
                BaseApplication.getRequestQueue().cancelAll(SectionDownloadFragment.this);
                page = 1;
                adapter = new ArticleListAdapter(getActivity());
                adapter.setOnItemClickListener(itemClickListener);
                rv.setAdapter(adapter);
                loadArticles();
            }
        });

        return view;
    }

    /**
     * Sets isLoading before the request goes out and clears it on any reply; a page that failed
     * or did not parse is asked for again by the next load.
     */
    private void loadArticles() {
        isLoading = true;
        // page++ puts the current value in the URL and then advances it: page 1 asks for p=1 and
        // leaves page at 2.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                AppHelper.getBaseUrl() + "/section/getList?id=" + sectionId + "&p=" + page++,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("get", response);
                        Gson gson = new Gson();
                        ArrayList<Article> list = new ArrayList<>();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                Article article = gson.fromJson(jsonArray.get(i).toString(), Article.class);
                                list.add(article);
                            }
                            // Items go to the adapter that is current when the reply arrives. An
                            // empty data array adds nothing but still counts as a loaded page.
                            adapter.addItems(list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Steps page back so the same page is requested again next time.
                            page--;
                        }
                        isLoading = false;
                        // Stops the spinner for scroll loads and pull-to-refresh alike.
                        refreshLayout.setRefreshing(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        page--;
                        isLoading = false;
                        refreshLayout.setRefreshing(false);
                    }
                });
        // The tag is the fragment itself, matching the cancelAll call in the refresh listener.
        stringRequest.setTag(this);
        BaseApplication.getRequestQueue().add(stringRequest);
    }
}
