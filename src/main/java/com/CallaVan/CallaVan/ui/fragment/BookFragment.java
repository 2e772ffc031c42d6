/*
 * Shows books in a two-column grid with pull-to-refresh, fetching them through BookListPresenter,
 * which is given this fragment and the context. The first onResume of each view sets up the grid,
 * refresh listener and presenter and calls loadBooks; onDestroyView re-arms that setup. loadBooks
 * asks the presenter for data 200 ms later when the network is up, or shows a network error with a
 * retry otherwise. setBooks installs a new adapter whose taps open BookDetailActivity.
 * RefreshHandler lets messages switch swipe-to-refresh on or off.
 */
package com.CallaVan.CallaVan.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.Book;
import com.CallaVan.CallaVan.presenter.BookListRequestListener;
import com.CallaVan.CallaVan.presenter.impl.BookListPresenter;
import com.CallaVan.CallaVan.ui.activity.book.BookDetailActivity;
import com.CallaVan.CallaVan.ui.adapter.BookListAdapter;
import com.CallaVan.CallaVan.ui.fragment.base.BaseFragment;
import com.CallaVan.CallaVan.util.NetworkUtil;
import com.CallaVan.CallaVan.util.Result;
import com.CallaVan.CallaVan.widget.OnItemClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 小说界面
 */

public class BookFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {


    @Bind(R.id.vp_book_fragment)
    ViewPager vp;
    @Bind(R.id.refreshLayout_book_fragment)
    SwipeRefreshLayout refreshLayout;

    @Bind(R.id.recyclerView_book)
    RecyclerView recyclerView;

    private BookListRequestListener presenter;
    private BookListAdapter adapter;
    private GridLayoutManager layoutManager;

    private static final String TAG = "BookFragment";
    private boolean isFirstLoad = true;
    private int page = 1;
    private RefreshHandler refreshHandler = new RefreshHandler(this);
    /**
     * Message what 1 disables swipe-to-refresh and 0 enables it; the fragment is held weakly so
     * queued messages do not keep it reachable.
     */
    private static class RefreshHandler extends Handler{
        WeakReference<BookFragment> fragmentRef;
        RefreshHandler(BookFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            BookFragment fragment = fragmentRef.get();
            switch (msg.what){
                case 1:
                    fragment.setRefreshEnabled(false);
                    break;
                case 0:
                    fragment.setRefreshEnabled(true);
                    break;
                default:
                    break;
            }
        }
    }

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
    public void onRefresh() {
        // loadBooks only schedules the request 200 ms ahead, so the spinner is hidden here before
        // the load begins.
        loadBooks();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        // The grid, the listeners and the presenter are set up only on the first resume of each
        // view; later resumes just call super.
        if (isFirstLoad) {
        // Two columns; 300 extra pixels of layout space prepare off-screen rows ahead of
        // scrolling.
        layoutManager = new GridLayoutManager(getActivity(), 2) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that adapter changes do not change its own size, so it need not
        // re-measure itself on each update.
        recyclerView.setHasFixedSize(true);
        refreshLayout.setOnRefreshListener(this);
        isFirstLoad = false;
        resetRefreshState();
        // The presenter must exist before loadBooks, whose delayed task and retry listener both
        // call it.
        presenter = new BookListPresenter(context, this);
        loadBooks();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view made again for this fragment has no grid or listener yet.
        isFirstLoad = true;
    }

    private void resetRefreshState(){
        // Back to the first page, with the spinner tinted in the theme colour.
        page = 1;
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.theme));
    }

    @Override
    protected void initListener() {


    }

    @Override
    protected void initData() {


    }


    /**
     * Each call makes a new adapter, so the grid shows only the books passed here; a tap sends the
     * chosen Book to BookDetailActivity under the "book" extra.
     */
    public void setBooks(ArrayList<Book> books){
        adapter = new BookListAdapter(getActivity());
        adapter.addItems(books);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener<Book>() {
            @Override
            public void onItemClick(View view, Book book) {
                Log.d(getTag(), "onItemClick,id=" + book.getId());
                Intent it = new Intent(context, BookDetailActivity.class);
                it.putExtra("book", book);
                getActivity().startActivity(it);
            }
        });
    }


        private void loadBooks() {
            // The request always asks for page 1 with the arguments 266 and false, whichever path
            // it takes.
            if (NetworkUtil.isNetworkAvailable(context)) {
                if (refreshLayout != null) {
                    // With no bound refresh layout there is nothing to post on, so no request is
                    // made.
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            presenter.onLoadRequested(BookFragment.REQUEST_TYPE, 266, 1, false);
                        }
                    }, 200);
                }

            } else {
                // Offline, the error view's click retries the same request straight away, without
                // a second network check or the 200 ms delay.
                showNetworkError(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.onLoadRequested(BookFragment.REQUEST_TYPE, 266, 1, false);
                    }
                });
            }

        }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book;
    }

    @Override
    protected View getLoadingView() {
        return refreshLayout;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected void initOther() {

    }


    @Override
    protected void onMessageEvent(Result result) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a paused fragment whose views are no longer bound; otherwise the
        // spinner is stopped and its cache and animation dropped.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }
}
