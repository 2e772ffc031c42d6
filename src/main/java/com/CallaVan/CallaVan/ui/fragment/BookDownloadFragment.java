/*
 * Lists the downloaded-book records kept by AppHelper and opens a book's detail screen when one is
 * tapped. Each onResume reloads the records into a new adapter and shows a hint when there are
 * none. If some book has status 0, onResume also starts a daemon Timer. Every 500 ms its task
 * counts status-0 books on the timer thread and, when any remain, sends UPDATE_PROGRESS_WHAT to
 * ProgressHandler, which reloads the records and refreshes the list. A download-complete receiver
 * can mark a book with status 3 and save the records, and an EventBus event with code 266
 * re-checks the empty hint.
 */
package com.CallaVan.CallaVan.ui.fragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.Book;
import com.CallaVan.CallaVan.bean.DownloadBook;
import com.CallaVan.CallaVan.bean.RefreshViewMessageEvent;
import com.CallaVan.CallaVan.ui.activity.book.BookDetailActivity;
import com.CallaVan.CallaVan.ui.adapter.DownloadBookListAdapter;
import com.CallaVan.CallaVan.ui.fragment.base.BaseFragment;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.util.Result;
import com.CallaVan.CallaVan.widget.OnItemClickListener;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 已下载图书的界面
 */

public class BookDownloadFragment extends BaseFragment {


    @Bind(R.id.rv_music_download)
    RecyclerView recyclerView;
    @Bind(R.id.tv_tine_download)
    TextView tvTine;


    private static final String TAG = "BookDownloadFragment";

    /**
     * Code the timer task sends and ProgressHandler acts on; other codes are ignored.
     */
    private static final int UPDATE_PROGRESS_WHAT = 10001;

    private DownloadBookListAdapter adapter = null;
    /**
     * Starts empty and is replaced on every onResume and every progress update by the list from
     * AppHelper.getDownloadBooks(); the timer task and the receiver read this field, so they see
     * whichever list was assigned last.
     */
    private ArrayList<DownloadBook> books = new ArrayList<>();
    private DownloadManager downloadManager;
    /**
     * Built in the field initializer, so it uses the looper of the thread that creates the
     * fragment; the timer task posts here so list updates run off the timer thread.
     */
    private ProgressHandler handler = new ProgressHandler(this);

    /**
     * Kept, with timerTask, so a later onResume can cancel the running schedule before starting
     * another.
     */
    private Timer timer;

    private TimerTask timerTask;

    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_music_download;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }
    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    private BroadcastReceiver downloadReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh list and adapter are made on each resume, so records saved while the fragment
        // was paused appear.
        books = AppHelper.getDownloadBooks();
        adapter = new DownloadBookListAdapter(this.getContext());
        adapter.setItems(books);
        downloadManager = (DownloadManager) this.getContext().getSystemService(Context.DOWNLOAD_SERVICE);


        LinearLayoutManager layoutManager = new
                LinearLayoutManager(this.getContext()) {
                    @Override
                    protected int getExtraLayoutSpace(RecyclerView.State state) {
                        // Lays out 300 pixels past the visible area so rows just off screen are
                        // bound before they scroll in.
                        return 300;
                    }
                };
        recyclerView.setLayoutManager(layoutManager);


        recyclerView.setAdapter(adapter);
        if (adapter.getItems().size() == 0){
            tvTine.setText("还没有已下载的图书");
            tvTine.setVisibility(View.VISIBLE);
        }else{
            tvTine.setVisibility(View.GONE);
        }

        adapter.setOnItemClickListener(new OnItemClickListener<DownloadBook>() {
            @Override
            public void onItemClick(View view, DownloadBook downloadBook) {
                Log.d(TAG, "onItemClick,id=" + downloadBook.getId());
                Gson gson = new Gson();
                Intent it = new Intent(BookDownloadFragment.this.getContext(), BookDetailActivity.class);
                // The stored JSON is read from the file bookJson in the directory book/<id>, e.g.
                // book/42/bookJson for id 42.
                String bookJson = AppHelper.readFile("book"+File.separator+
                        downloadBook.getId(),"bookJson");
                // Everything after the last closing brace is cut so Gson parses only the object,
                // e.g. a read result of '{...}' followed by a newline becomes '{...}'.
                String trimmedJson = bookJson.substring(0,bookJson.lastIndexOf("}") + 1);
                Log.d(TAG, "bookJson=" + trimmedJson);
                Book book = gson.fromJson(trimmedJson,Book
                        .class);

                it.putExtra("book", book);
                startActivity(it);
            }
        });


        // One timer is enough for the whole list, so the loop stops at the first book whose status
        // is 0. The task and timer left over from an earlier resume are cancelled before new ones
        // are made.
        for (DownloadBook downloadBook : books){
            if (downloadBook.getStatus() != 0){
                continue;
            }
            if (timerTask != null){
                timerTask.cancel();
                timerTask = null;
                timer.cancel();
            }
            timerTask = createProgressTask();
            // The true flag makes the timer thread a daemon; the task runs at once and then again
            // 500 ms after each run.
            timer = new Timer(true);
            //创建并执行修改进度条任务
            timer.schedule(timerTask, 0, 500);
            break;
        }
    }

    private TimerTask createProgressTask(){
        return new TimerTask() {
            @Override
            public void run() {
                int downloadingCount = 0;
                // Counts over a shallow copy of the list currently held, so changes made to that
                // list object during the count do not disturb the iteration.
                ArrayList<DownloadBook> copyList = (ArrayList<DownloadBook>)books.clone();
                for (DownloadBook downloadBook : copyList){
                    if (downloadBook.getStatus() == 0){
                        downloadingCount++;
                    }
                }
                // With no status-0 book left the timer keeps firing but sends nothing, so the list
                // stops being reloaded.
                if (downloadingCount > 0){
                    Message msg = new Message();
                    msg.what = UPDATE_PROGRESS_WHAT;
                    handler.sendMessage(msg);
                }
            }
        };
    }

    /**
     * Listens for DownloadManager completion broadcasts, marks the matching book with status 3,
     * refreshes the list and saves the records.
     */
    private void registerDownloadReceiver(long downloadId){
        IntentFilter filter = new IntentFilter(DownloadManager
                .ACTION_DOWNLOAD_COMPLETE);

        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
               // The first book whose id compares equal to the download id from the broadcast is
               // set to status 3, redrawn and saved; later books are not checked.
               String downloadIdReturn = intent.getStringExtra("extra_download_id");
                for (int i = 0;i < books.size();i++){
                    DownloadBook book = books.get(i);
                    if (book.getId() == downloadIdReturn){
                        book.setStatus(3);
                        adapter.notifyDataSetChanged();
                        AppHelper.saveDownloadBooks(books);
                        break;
                    }
                }
            }
        };

        // Registered on the fragment's context, so it receives every ACTION_DOWNLOAD_COMPLETE
        // broadcast while registered.
        this.getContext().registerReceiver(downloadReceiver, filter);


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteEventBus(RefreshViewMessageEvent event){
        // Only code 266 is handled; the hint follows the adapter's current item count, not a fresh
        // read from AppHelper.
        if (event.code == 266){
            if (adapter.getItems().size() == 0){
                tvTine.setText("还没有已下载的图书");
                tvTine.setVisibility(View.VISIBLE);
            }else{
                tvTine.setVisibility(View.GONE);
            }
         }
    }


    @Override
    protected View getLoadingView() {
        return recyclerView;
    }

    @Override
    protected void initOther() {

    }

    private static class ProgressHandler extends Handler{
        WeakReference<BookDownloadFragment> fragmentRef;
        ProgressHandler(BookDownloadFragment fragment){
            this.fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg){
            // The fragment is read through a weak reference so pending messages do not keep it
            // reachable.
            BookDownloadFragment fragment = fragmentRef.get();
            switch (msg.what){
                case UPDATE_PROGRESS_WHAT:
                    // Reassigning books keeps the timer task counting the newest records, and
                    // setItems plus notifyDataSetChanged redraw every row with them.
                    fragment.books = AppHelper.getDownloadBooks();
                    fragment.adapter.setItems(fragment.books);
                    fragment.adapter.notifyDataSetChanged();
                    Log.d(TAG, "UPDATE_PROGRESS");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onMessageEvent(Result result) {

    }
}
