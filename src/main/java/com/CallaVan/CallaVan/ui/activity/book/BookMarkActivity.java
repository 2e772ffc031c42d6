/*
 * Lists the saved bookmarks of one book and opens a chosen one in SectionDetailActivity. The book
 * and its section list arrive as intent extras in onCreate. Every onResume reloads the bookmarks
 * from AppHelper storage and refreshes the adapter, so changes made elsewhere show up on return. A
 * bus event asks for a bookmark to be deleted: the activity posts the deletion to the server with
 * Volley and, once a response arrives, removes the entry locally, saves the shorter list and
 * redraws.
 */
package com.CallaVan.CallaVan.ui.activity.book;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.CallaVan.CallaVan.BaseApplication;
import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.Book;
import com.CallaVan.CallaVan.bean.BookMark;
import com.CallaVan.CallaVan.bean.MusicMessageEvent;
import com.CallaVan.CallaVan.bean.Section;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.ui.activity.base.BaseEventActivity;
import com.CallaVan.CallaVan.ui.adapter.BookMarkListAdapter;
import com.CallaVan.CallaVan.widget.OnItemClickListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookMarkActivity extends BaseEventActivity {

    private static final String TAG = "BookMarkActivity";
    @Bind(R.id.rv_book_mark)
    RecyclerView rv;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.tv_tine_mark)
    TextView tvTine;
    private Book book;
    /**
     * Replaced wholesale on each onResume. The delete path removes entries from this same list and
     * writes it back, so it is the local source of truth between resumes.
     */
    private ArrayList<BookMark> bookMarks;
    private ArrayList<Section> sectionList;
    private BookMarkListAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_mark);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        toolbarTitle.setText("书签");

        book = (Book) getIntent().getSerializableExtra("book");
        // Kept only to forward to SectionDetailActivity when an item is clicked.
        sectionList = (ArrayList<Section>) getIntent().getSerializableExtra("sectionList");
        adapter = new BookMarkListAdapter(this);
        // Overrides the layout manager's getExtraLayoutSpace method to return a fixed 300 for any state.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        rv.setLayoutManager(linearLayoutManager);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener<BookMark>() {
            @Override
            public void onItemClick(View view, BookMark data) {
                Intent intent = new Intent(BookMarkActivity.this, SectionDetailActivity.class);
                intent.putExtra("sectionList", sectionList);
                intent.putExtra("id", data.getSection().getId());
                intent.putExtra("bookMark", data);
                startActivity(intent);
            }
        });

    }

    /**
     * Rebuilds the adapter contents from bookMarks rather than diffing them: the items are reset
     * to a new empty list, then the current list is added. The empty hint shows only when the
     * result has no items. The list is logged as JSON first.
     */
    private void updateEmptyView() {
        Log.d("initAdapter", "gson = " + new Gson().toJson(bookMarks));
        adapter.setItems(new ArrayList<BookMark>());
        adapter.addItems(bookMarks);
        if (adapter.getItems().size() == 0) {
            tvTine.setText("还没有已保存的书签");
            tvTine.setVisibility(View.VISIBLE);
        } else {
            tvTine.setVisibility(View.GONE);
        }
    }

    /**
     * Posts book_mark_id and token as form parameters to the bookmark delete endpoint. The local
     * list changes only after a server response arrives.
     */
    private void deleteBookMark(final String token, final BookMark bookMark) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppHelper.getBaseUrl() + "/bookmark/delete",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The instance was taken from bookMarks itself, so remove finds it by
                            // equals.
                            bookMarks.remove(bookMark);
                            // Storage is keyed by the book id read from the bookmark itself.
                            AppHelper.saveBookMarks(bookMarks, bookMark.getBook().getId());
                            updateEmptyView();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("book_mark_id", bookMark.getId());
                params.put("token", token);
                return params;
            }
        };
        // The tag groups this activity's requests in the shared queue, so they can be cancelled
        // together by tag.
        stringRequest.setTag(TAG);
        BaseApplication.getRequestQueue().add(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // book comes from the intent extra, so every resume depends on that extra having been
        // present.
        bookMarks = AppHelper.getBookMarks(book.getId());
        updateEmptyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Treats the toolbar up arrow as a back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * Runs on the main thread, the same thread as onResume, so bookMarks and the adapter are only
     * touched from one thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void musicEventBus(MusicMessageEvent event) {
        switch (event.code) {
            // Delete the bookmark whose id is carried in the event message
            case 4266:
                BookMark bookMark = new BookMark();
                // Linear search by id. The first match wins, so any duplicates after it are left
                // alone.
                for (int i = 0; i < bookMarks.size(); i++) {
                    if (bookMarks.get(i).getId().equals(event.msg)) {
                        bookMark = bookMarks.get(i);
                        break;
                    }
                }
                deleteBookMark(AppHelper.getToken(), bookMark);
                break;
        }
    }

}
