/*
 * Shows one book's details and its section list, and handles liking, sorting, sharing and offline
 * download for that book. onCreate loads the sections using either the Book extra or a bare id,
 * registers a receiver for four download broadcasts, and starts and binds the download service.
 * onResume then fetches the book details, and each successful fetch rebuilds the list header
 * through createHeaderView, which reads the stored like, bookmark and download state into fresh
 * views. All network calls go through the app's shared Volley queue with the tag TAG, so
 * cancelling by that tag drops any pending sections, details or like request alike.
 */
package com.CallaVan.CallaVan.ui.activity.book;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.CallaVan.CallaVan.BaseApplication;
import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.Book;
import com.CallaVan.CallaVan.bean.DefaultBookMark;
import com.CallaVan.CallaVan.bean.DownloadBook;
import com.CallaVan.CallaVan.bean.Section;
import com.CallaVan.CallaVan.bean.TaskBookInfo;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.util.Utils;
import com.CallaVan.CallaVan.service.BookDownloadService;
import com.CallaVan.CallaVan.ui.activity.LoginActivity;
import com.CallaVan.CallaVan.ui.activity.base.BaseEventActivity;
import com.CallaVan.CallaVan.ui.adapter.SectionListAdapter;
import com.CallaVan.CallaVan.widget.OnItemClickListener;
import com.CallaVan.CallaVan.widget.SharePopupWindow;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailActivity extends BaseEventActivity {
    private static final String TAG = "BookDetailActivity";

    /**
     * The like endpoint reports which way the toggle went, so one request either adds or removes
     * the like and the response code says which happened.
     */
    private static final int LIKE_SUCCESS_CODE = 201;
    private static final int UNLIKE_SUCCESS_CODE = 202;

    /*动作*/
    private static final String ACTION_UPDATE = "com.CallaVan.CallaVan.service.UPDATE";
    /**
     * This screen sends ACTION_ADD itself and listens for all four actions through
     * downloadReceiver.
     */
    private static final String ACTION_FINISHED = "com.CallaVan.CallaVan.service.FINISHED";
    private static final String ACTION_ADD = "com.CallaVan.CallaVan.service.ADD";
    private static final String ACTION_CANCEL = "com.CallaVan.CallaVan.service.CANCEL";

    /*消息类别*/
    private static final int MSG_TOGGLE_LIKE = 10010;

    /**
     * Null at first when the screen was opened with only an id; it is then taken from the first
     * loaded section, and each details response replaces it.
     */
    private Book book;
    private ImageView likeIcon, downloadIcon, sortIcon;
    private TextView likeCountText, downloadText, sortText;
    private SharePopupWindow sharePopup;
    /**
     * Ids of liked books, read from local storage under book_like_key in createHeaderView and
     * saved back after a like or unlike response.
     */
    private ArrayList<String> likeIds;
    /**
     * The fields bound through ButterKnife below are assigned in
     * BookDetailActivity$$ViewBinder.bind, so their ids must match that binder.
     */
    @Bind(R.id.rv_book_detail)
    RecyclerView rv;
    @Bind(R.id.rl_cover_book_detail)
    RelativeLayout rl_cover;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.cover_book_detail)
    ImageView cover;
    private MenuItem shareItem;

    private SectionListAdapter adapter = null;
    private ArrayList<Section> sections;
    private BookDownloadService downloadService = null;
    private ArrayList<DownloadBook> downloadBooks = new ArrayList<>();
    /**
     * True from the moment a like request is queued until its response or error arrives; while it
     * is true, a second tap cancels instead of sending again.
     */
    private boolean likeInProgress = false;
    /**
     * Tracks what the header shows, and LikeHandler flips it straight away, before the server
     * answers; it is not the confirmed server state.
     */
    private boolean isLiked = false;
    /**
     * Position of this book in likeIds, or -1 when the book is absent.
     */
    int likeIndex = -1;
    private boolean isDownloaded = false;
    private AnimationDrawable downloadAnimation;
    private BookDownloadService.LocalBinder downloadBinder;
    /**
     * "desc" is the order the sections arrive from the server; "asc" means the adapter's items are
     * currently reversed.
     */
    private String sortOrder = "desc";
    /**
     * Created while the activity is constructed on the main thread, so its messages run on the UI
     * thread and may touch views.
     */
    private LikeHandler handler = new LikeHandler(this);
    /**
     * Set only when no Book extra was passed; onResume falls back to it while book is still null.
     */
    private String bookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        adapter = new SectionListAdapter(this);
        // Lays out 300 extra pixels beyond the visible area, so rows just off screen are prepared
        // before scrolling reaches them.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener<Section>() {
            @Override
            public void onItemClick(View view, Section itemData) {
                // Passes the section list from the last successful loadSections together with the
                // tapped section's id.
                Intent i = new Intent(BookDetailActivity.this, SectionDetailActivity.class);
                i.putExtra("sectionList", sections);
                i.putExtra("id", itemData.getId());
                startActivity(i);
            }
        });
        // With a Book extra, the header comes from onResume's details fetch; with only an id,
        // loadSections can also build it from the first section's book.
        book = (Book) getIntent().getSerializableExtra("book");
        if (book == null) {
            /*book为null时，只传入了book的id*/
            bookId = getIntent().getStringExtra("id");
            loadSections(bookId);
        } else
            loadSections(book.getId());

        //订阅服务广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FINISHED);
        filter.addAction(ACTION_UPDATE);
        filter.addAction(ACTION_ADD);
        filter.addAction(ACTION_CANCEL);
        // Stays registered until onDestroy, so broadcasts are handled even while another screen is
        // on top.
        registerReceiver(downloadReceiver, filter);

        //启动并绑定下载服务
        Intent intent = new Intent(BookDetailActivity.this, BookDownloadService.class);
        // startService keeps the service alive after this screen unbinds, and the binding gives
        // direct calls such as addTask and cancelTaskById.
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Keeps the binder and service reference once binding completes, and drops the service again
     * if the connection is lost.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (BookDownloadService.LocalBinder) service;
            downloadService = downloadBinder.getService();
            if (downloadService != null)
                downloadService.setBroadcastFlags(true, true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };

    private void setSections(ArrayList<Section> sections) {
        adapter.addItems(sections);
    }

    /**
     * Runs after onCreate and on every return to the screen, so the header is rebuilt each time
     * with fresh like, bookmark and download state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(book!=null)
            loadBookDetail(book.getId());
        else
            loadBookDetail(bookId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService and registerReceiver calls in onCreate; the service itself
        // keeps running because it was also started.
        unbindService(serviceConnection);
        unregisterReceiver(downloadReceiver);
    }

    /**
     * Inflates a new header on every call and reads everything from book, so both callers set book
     * before calling it. It also reassigns the icon and text fields, so LikeHandler, the receiver
     * and the sort button act on the newest header's views.
     */
    private View createHeaderView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.book_header, null, true);
        ImageView cover = (ImageView) view.findViewById(R.id.img_cover_book_detail);
        TextView bookName = (TextView) view.findViewById(R.id.tv_book_name_book_detail);
        TextView releaseDate = (TextView) view.findViewById(R.id.tv_release_date_book_detail);
        TextView detail = (TextView) view.findViewById(R.id.tv_detail_book_detail);
        TextView author = (TextView) view.findViewById(R.id.tv_author_book_detail);
        RelativeLayout rlContinue = (RelativeLayout) view.findViewById(R.id.rl_continue_book_detial);
        LinearLayout llDownload = (LinearLayout) view.findViewById(R.id.ll_download_book_detail);
        LinearLayout llMark = (LinearLayout) view.findViewById(R.id.ll_mark_book_detail);
        LinearLayout llLike = (LinearLayout) view.findViewById(R.id.ll_like_book_detail);
        LinearLayout llSort = (LinearLayout) view.findViewById(R.id.ll_sort_book_detail);
        downloadIcon = (ImageView) view.findViewById(R.id.img_download_book_detail);
        downloadText = (TextView) view.findViewById(R.id.tv_download_book_detail);
        likeIcon = (ImageView) view.findViewById(R.id.img_like_book_detail);
        likeCountText = (TextView) view.findViewById(R.id.tv_like_book_detail);
        sortIcon = (ImageView) view.findViewById(R.id.img_sort_book_detail);
        sortText = (TextView) view.findViewById(R.id.tv_sort_book_detail);
        // 每次onResume都会重建头部：列表已倒序时保持排序按钮的状态
        if (sortOrder.equals("asc")) { sortIcon.setImageResource(R.mipmap.ic_asc); sortText.setText("倒序"); }
        // LikeHandler later parses this text as an integer to add or subtract one, so it must hold
        // a plain number.
        likeCountText.setText(String.valueOf(book.getLikeCount()));

        // Re-read from storage on every rebuild, so entries added in earlier rebuilds or by other
        // screens are picked up.
        downloadBooks = AppHelper.getDownloadBooks();
        //设置标题栏标题
        setTitle("");
        toolbarTitle.setText(book.getBookName());
        // When no list is stored, an empty one is created so that likeBook can add to it.
        likeIds = AppHelper.getStringList(getString(R.string.book_like_key));
        if (likeIds != null) {
            likeIndex = likeIds.indexOf(book.getId());
            if (likeIndex != -1) {
                likeIcon.setImageResource(R.mipmap.like_selected);
                isLiked = true;
            }
        } else {
            likeIds = new ArrayList<>();
        }

        // Rebuilt with each header so it carries the latest name and share path; the dismiss
        // listener hides the backdrop that onOptionsItemSelected shows.
        sharePopup = new SharePopupWindow(this, "分享九霄志的图书", book.getBookName(), "http://bookserver.example" + book.getShareUrl());
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The qualifier is needed because the local cover in this method shadows the
                // field; this hides the activity's overlay, not the header image.
                BookDetailActivity.this.cover.setVisibility(View.GONE);
            }
        });

        // The local header image shows the loading placeholder until Picasso has fetched the
        // cover.
        Picasso.with(this).load(AppHelper.getCoverUrl("http://bookserver.example" + book.getCover())).placeholder(R.mipmap.loading).into(cover);
        bookName.setText(book.getBookName());
        // The release date arrives as a numeric string and is parsed to a long before formatting.
        releaseDate.setText("上架时间：" + Utils.formatDate(Long.valueOf(book.getReleaseDate())));
        detail.setText("描述：\n" + book.getDetail());
        author.setText("作者：" + book.getAuthor());

        // Hidden when there is no default bookmark; the click handler looks the bookmark up again,
        // since it may have changed after the header was built.
        if (AppHelper.getDefaultBookMark(book.getId()) == null)
            rlContinue.setVisibility(View.GONE);
        rlContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DefaultBookMark mark = AppHelper.getDefaultBookMark(book.getId());
                if (mark != null) {
                    Intent intent = new Intent(BookDetailActivity.this, SectionDetailActivity.class);
                    intent.putExtra("sectionList", sections);
                    intent.putExtra("id", mark.getSection().getId());
                    startActivity(intent);
                }
            }
        });

        // The label text doubles as the download state: "下载" opens the start dialog, "删除" opens
        // the removal dialog, and "下载中" (or any other text) does nothing.
        llDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.getToken() != null) {
                    if (downloadText.getText().equals("下载")) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BookDetailActivity.this);
                        dialogBuilder.setMessage("是否开始下载图书？");
                        dialogBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadAnimation = (AnimationDrawable) ContextCompat.getDrawable(BookDetailActivity.this, R.drawable.download_animation);
                                downloadIcon.setImageDrawable(downloadAnimation);
                                downloadAnimation.start();
                                downloadText.setText("下载中");

                                // Writes the book and the current section list as JSON under
                                // book/<id>, then records a DownloadBook with zero progress and
                                // the section count before any task exists.
                                String folderPath = "book" + File.separator + book.getId();
                                Gson gson = new Gson();
                                AppHelper.saveFile(gson.toJson(book), folderPath, "bookJson");
                                AppHelper.saveFile(gson.toJson(sections), folderPath, "sectionList");

                                DownloadBook downloadBook = new DownloadBook();
                                downloadBook.setBookName(book.getBookName());
                                downloadBook.setAuthor(book.getAuthor());
                                downloadBook.setId(book.getId());
                                downloadBook.setStatus(0);
                                downloadBook.setProgress("0M/0M");
                                downloadBook.setProgressNum(0);
                                downloadBook.setSectionCount(sections.size());
                                downloadBooks.add(downloadBook);
                                AppHelper.saveDownloadBooks(downloadBooks);

                                // The ADD broadcast reaches downloadReceiver, which turns every
                                // loaded section into a service task.
                                Intent intent = new Intent(ACTION_ADD);
                                intent.putExtra("Id", book.getId());
                                intent.putExtra("Name", book.getBookName());
                                sendBroadcast(intent);
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.create().show();
                    } else if (downloadText.getText().equals("删除")) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BookDetailActivity.this);
                        dialogBuilder.setMessage("是否删除已下载的图书？");
                        dialogBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The book is removed inside the for-each loop but break follows
                                // at once, so the iterator never advances past the change.
                                for (DownloadBook b : downloadBooks) {
                                    if (b.getId().equals(book.getId())) {
                                        downloadBooks.remove(b);
                                        AppHelper.saveDownloadBooks(downloadBooks);
                                        // Removes the book's whole folder under the app folder,
                                        // then resets the icon and label so the next tap offers
                                        // download again.
                                        AppHelper.deleteDirectory(AppHelper.SD_ROOT + AppHelper.APP_FOLDER + "book" + File.separator + book.getId());
                                        downloadIcon.setImageDrawable(ContextCompat.getDrawable(BookDetailActivity.this, R.mipmap.download));
                                        downloadText.setText("下载");
                                        break;
                                    }
                                }
                            }
                        });
                        dialogBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.create().show();
                    }
                } else {
                    Toast.makeText(BookDetailActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(BookDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        llMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookDetailActivity.this, BookMarkActivity.class);
                intent.putExtra("book", book);
                intent.putExtra("sectionList", sections);
                startActivity(intent);
            }
        });

        // The icon and count flip at once through the handler. For example, with a count of 5, a
        // tap shows 6 and sends the request. A second tap before the response cancels every TAG
        // request and flips the display back to 5.
        llLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.getToken() != null) {
                    if (likeInProgress) {
                        BaseApplication.getRequestQueue().cancelAll(TAG);
                        likeInProgress = false;
                    } else {
                        likeInProgress = true;
                        likeBook(AppHelper.getToken());
                    }
                    // The message is posted to the looper, so the flip runs after this click
                    // handler returns.
                    handler.sendEmptyMessage(MSG_TOGGLE_LIKE);
                } else {
                    Toast.makeText(BookDetailActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(BookDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Reverses the adapter's list in place, so two taps restore the server order.
        llSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortOrder.equals("desc")) {
                    sortOrder = "asc";
                    sortIcon.setImageResource(R.mipmap.ic_asc);
                    sortText.setText("倒序");
                    Collections.reverse(adapter.getItems());
                    adapter.notifyDataSetChanged();
                } else {
                    sortOrder = "desc";
                    sortIcon.setImageResource(R.mipmap.ic_desc);
                    sortText.setText("顺序");
                    Collections.reverse(adapter.getItems());
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Only the first entry matching this book decides the display: status 3 shows "删除", and
        // any other status restarts the downloading animation.
        for (DownloadBook downloadBook : downloadBooks) {
            if (downloadBook.getId().equals(book.getId())) {
                if (downloadBook.getStatus() == 3) {
                    isDownloaded = true;
                    downloadIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.delete));
                    downloadText.setText("删除");
                } else {
                    downloadAnimation = (AnimationDrawable) ContextCompat.getDrawable(this, R.drawable.download_animation);
                    downloadIcon.setImageDrawable(downloadAnimation);
                    downloadAnimation.start();
                    downloadText.setText("下载中");
                }
                break;
            }
        }

        // A tap on the header background, outside the rows that have their own listeners, opens
        // the cover picture screen.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookDetailActivity.this, BookPicActivity.class);
                intent.putExtra("bookName", book.getBookName());
                intent.putExtra("cover", book.getCover());
                intent.putExtra("detail", book.getDetail());
                startActivity(intent);
            }
        });

        return view;
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ACTION_ADD:
                    // Every open detail screen hears this; only the one showing the book queues it.
                    if (book == null || !book.getId().equals(intent.getStringExtra("Id")))
                        break;
                    // Creates one task per loaded section, keyed by section id and tagged with the
                    // book id, with progress and status both starting at 0.
                    for (int i = 0; i < sections.size(); i++) {
                        TaskBookInfo taskBookInfo = new TaskBookInfo();
                        taskBookInfo.setTaskId(sections.get(i).getId());
                        taskBookInfo.setTaskName(sections.get(i).getSectionName());
                        taskBookInfo.setProgress(0);
                        taskBookInfo.setBookId(book.getId());
                        taskBookInfo.setStatus(0);
                        downloadService.addTask(taskBookInfo);
                    }
                    break;
                case ACTION_CANCEL:
                    String cancelId = intent.getStringExtra("Id");
                    // Passes the id from the broadcast straight to the service, which does the
                    // cancelling.
                    downloadService.cancelTaskById(cancelId);
                    Log.d(TAG, "ACTION_CANCEL:id = " + cancelId);
                    break;
                case ACTION_UPDATE:
                    // Progress updates are only logged; the header keeps its animation until
                    // FINISHED arrives.
                    int progress = intent.getIntExtra("progress", 0);
                    Log.d(TAG, "progress = " + progress);
                    break;
                case ACTION_FINISHED:
                    String finishedId = intent.getStringExtra("Id");
                    Log.d(TAG, "isSuccess = " + finishedId);
                    // Only this book's completion switches the header to "删除", which the download
                    // click then treats as the delete state.
                    if (book != null && finishedId != null && finishedId.equals(book.getId())) {
                        downloadIcon.setImageDrawable(ContextCompat.getDrawable(BookDetailActivity.this, R.mipmap.delete));
                        downloadText.setText("删除");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void loadSections(final String bookId) {
        // Requests only page 1, and sends book_id both in the query string and in the form body
        // built by getParams.
        StringRequest request = new StringRequest(Request.Method.POST, AppHelper.getBaseUrl() + "/section/getList?p=1&book_id=" + bookId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int code = jsonObj.getInt("code");
                    String msg = "";
                    // On code 1, the parsed list replaces sections and the loading cover is
                    // hidden. Any other code shows the server's msg and keeps the cover visible.
                    if (code == 1) {
                        Gson gson = new Gson();
                        sections = new ArrayList<>();
                        JSONArray dataArray = jsonObj.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            Section section = gson.fromJson(dataArray.get(i).toString(), Section.class);
                            sections.add(section);
                        }
                        //只有book的id时，从章节中取得book
                        if(book==null&&sections.size()>0) {
                            book = sections.get(0).getBook();
                            // Lets the header appear before the details response when only an id
                            // was given.
                            adapter.setHeaderView(createHeaderView());
                        }
                        setSections(sections);
                        rl_cover.setVisibility(View.GONE);
                    } else {
                        msg = jsonObj.getString("msg");
                        Toast.makeText(BookDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                        rl_cover.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure closes the screen, since there is nothing to show without
                // sections.
                BookDetailActivity.this.finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("book_id", bookId);
                return map;
            }
        };
        Log.d("url", request.getUrl());
        request.setTag(TAG);
        BaseApplication.getRequestQueue().add(request);
    }

    /**
     * Posts the id as a form field; on code 1 the parsed book replaces the current one and the
     * header is rebuilt from it. Other codes, parse errors and network errors leave the screen
     * unchanged.
     */
    private void loadBookDetail(final String bookId) {
        StringRequest request = new StringRequest(Request.Method.POST, AppHelper.getBaseUrl() + "/book/getDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String msg = jsonObj.getString("msg");
                    int code = jsonObj.getInt("code");
                    if (code == 1) {
                        Gson gson = new Gson();
                        String dataObj = jsonObj.getString("data");
                        book = gson.fromJson(dataObj, Book.class);

                        adapter.setHeaderView(createHeaderView());
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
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
                Map<String, String> map = new HashMap<>();
                map.put("id", bookId);
                return map;
            }
        };
        request.setTag(TAG);
        BaseApplication.getRequestQueue().add(request);
    }

    /**
     * Sends the token and the current book's id; the response code decides how likeIds changes,
     * and the display has already been flipped by the click.
     */
    private void likeBook(final String token) {
        StringRequest request = new StringRequest(Request.Method.POST, AppHelper.getBaseUrl() + "/booklike/like", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                likeInProgress = false;
                Log.d("get_detail", response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String msg = jsonObj.getString("msg");
                    int code = jsonObj.getInt("code");

                    // Code 201 adds the id and 202 removes it if present; either way the list is
                    // saved below.
                    if (code == LIKE_SUCCESS_CODE) {
                        likeIds.add(book.getId());
                        likeIndex = likeIds.indexOf(book.getId());
                    } else if (code == UNLIKE_SUCCESS_CODE) {
                        likeIndex = likeIds.indexOf(book.getId());
                        Log.d(TAG, "likeIndex = " + likeIndex);
                        if (likeIndex != -1) {
                            likeIds.remove(likeIndex);
                            likeIndex = -1;
                        }
                    } else if (code == AppHelper.CODE_TOKEN_INVALID) {
                        Toast.makeText(BookDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                        AppHelper.clearToken();
                        Intent intent = new Intent(BookDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                        return;
                    }

                    AppHelper.saveStringList(BookDetailActivity.this.getString(R.string.book_like_key), likeIds);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The like did not reach the server: the icon and count turn back.
                likeInProgress = false;
                handler.sendEmptyMessage(MSG_TOGGLE_LIKE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("book_id", book.getId());
                return map;
            }
        };

        request.setTag(TAG);
        BaseApplication.getRequestQueue().add(request);
    }

    @Override
    protected boolean useEventBus() {
        return false;
    }


    /**
     * Holds the activity through a weak reference, so a queued message does not keep a finished
     * screen in memory.
     */
    private static class LikeHandler extends Handler {

        WeakReference<BookDetailActivity> activityRef;

        LikeHandler(BookDetailActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BookDetailActivity activity = activityRef.get();
            switch (msg.what) {
                case MSG_TOGGLE_LIKE:
                    // Toggles the display from the current text. For example, with isLiked false
                    // and count "5", the icon becomes selected, the text becomes "6" and isLiked
                    // becomes true; the next message undoes it.
                    if (activity.isLiked) {
                        Log.d(TAG, "isLike = " + activity.isLiked);
                        activity.likeIcon.setImageResource(R.mipmap.like);
                        activity.likeCountText.setText(String.valueOf(Integer.valueOf(activity.likeCountText.getText().toString()) - 1));
                        activity.isLiked = false;
                    } else {
                        Log.d(TAG, "isLike = " + activity.isLiked);
                        activity.likeIcon.setImageResource(R.mipmap.like_selected);
                        activity.likeCountText.setText(String.valueOf(Integer.valueOf(activity.likeCountText.getText().toString()) + 1));
                        activity.isLiked = true;
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home only triggers back navigation; the method still falls through to super below.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        // The share item is matched by reference, because onCreateOptionsMenu creates it in code
        // rather than from a menu resource.
        if (item == shareItem) {
            if (AppHelper.getToken() != null) {
                // The popup is made with the book's details; until they have loaded there is none.
                if (sharePopup == null)
                    return true;
                // Shows the activity's cover as a backdrop behind the popup; the popup's dismiss
                // listener hides it again.
                cover.setVisibility(View.VISIBLE);
                sharePopup.showAtLocation(cover, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else {
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the share item with id 1 and order 1, shown in the toolbar when there is room;
        // returning true makes the menu appear.
        shareItem = menu.add(Menu.NONE, 1, 1, null);
        shareItem.setTitle(getString(R.string.share_app));
        shareItem.setIcon(R.drawable.ic_action_share);
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }
}
