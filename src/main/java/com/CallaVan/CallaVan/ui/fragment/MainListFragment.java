/*
 * Shows one group's article list with pull-to-refresh and loads the next page as the user scrolls
 * to the end. Requests go through ArticleListPresenter, made on the first resume of each view, and
 * results come back through the ArticleListView callbacks, which append items, advance currentPage
 * and clear isLoadingMore. When the group name is empty, loadData also requests "Top" articles,
 * and onBannerLoaded turns a non-empty result into an auto-scrolling banner header. The banner's
 * TimerTask only posts messages, MessageHandler moves the pager, and banner touches post messages
 * that turn refresh off and on.
 */
package com.CallaVan.CallaVan.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import butterknife.Bind;

import com.CallaVan.CallaVan.BaseApplication;
import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.Article;
import com.CallaVan.CallaVan.bean.ResponseArticleListEntity;
import com.CallaVan.CallaVan.presenter.ArticleListRequestListener;
import com.CallaVan.CallaVan.presenter.impl.ArticleListPresenter;
import com.CallaVan.CallaVan.ui.activity.ArticleDetailActivity;
import com.CallaVan.CallaVan.ui.adapter.ArticleListAdapter;
import com.CallaVan.CallaVan.ui.adapter.ArticlePagerAdapter;
import com.CallaVan.CallaVan.ui.fragment.base.BaseFragment;
import com.CallaVan.CallaVan.util.NetworkUtil;
import com.CallaVan.CallaVan.util.Result;
import com.CallaVan.CallaVan.widget.ArticleListView;
import com.CallaVan.CallaVan.widget.OnItemClickListener;
import com.CallaVan.CallaVan.widget.WrapContentHeightViewPager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ArticleListView {
    private static final String TAG = "MainListFragment";

    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Message code for one auto-scroll step; 0 and 1 are the touch messages that enable and
     * disable refresh.
     */
    private static final int MSG_AUTO_SCROLL = 100;

    @Bind(R.id.recyclerView_main)
    RecyclerView rv;
    @Bind(R.id.refreshLayout_main)
    SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private ArticleListAdapter articleAdapter;

    /**
     * Null until the first banner is built; onResume and MessageHandler check it before using it.
     */
    private WrapContentHeightViewPager bannerPager = null;
    private LinearLayout indicatorLayout;
    private ArticlePagerAdapter bannerAdapter;
    private MessageHandler handler = new MessageHandler(this);
    /**
     * Starts true, so scrolling requests no page before the first load arrives; it is set before
     * each request and cleared by the load callbacks.
     */
    private boolean isLoadingMore = true;
    /**
     * Next page to request. It is reset to 1 before a first load and raised by one for each loaded
     * page, so after page 1 arrives the scroll listener asks for page 2.
     */
    private int currentPage = 1;
    private ArticleListRequestListener presenter = null;
    /**
     * True until the first resume of each view.
     */
    private boolean isFirstLoad = true;
    private String groupName = "";
    /**
     * Number of banners and dots, and the modulus that maps pager items to dots.
     */
    private int bannerCount = 0;
    /**
     * Index of the one disabled dot, which marks the current banner.
     */
    private int currentDot = 0;
    private ImageView[] indicatorDots;
    private Timer bannerTimer;
    private TimerTask bannerTask;

    @Override
    protected void onNetworkRetry() {

    }


    /**
     * The group name goes into the "group" argument that onCreateView reads, so the fragment must
     * be built here or be given that argument.
     */
    public static MainListFragment newInstance(String groupName) {
        MainListFragment instance = new MainListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("group", groupName);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        groupName = getArguments().getString("group");
        // A tag of this group's own, so a refresh cancels only its requests.
        requestTag = TAG + groupName;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Builds the banner header and starts its auto-scroll timer; any task and timer already running
     * are cancelled first, so repeated banner loads keep only one.
     */
    private View createBannerView(ArrayList<Article> banners) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_viewpager, null, true);

        View view = inflater.inflate(R.layout.fragment_viewpager, null, true);
        bannerPager = (WrapContentHeightViewPager) view.findViewById(R.id.vp_fragment);
        FixedSpeedScroller scroller = new FixedSpeedScroller(getActivity());
        scroller.setDuration(500);
        scroller.bindToViewPager(bannerPager);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.indicator_viewpager);
        bannerAdapter = new ArticlePagerAdapter(banners, getActivity());
        bannerPager.setAdapter(bannerAdapter);

        // Item 1 maps to dot 0 through (item - 1) % bannerCount. With 3 banners, item 4 also maps
        // to dot 0, and item 0 gives -1, which updateIndicator ignores.
        bannerPager.setCurrentItem(1);

        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int selectedPosition = 1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Settling after a drag restarts the timer only if the drag stopped it,
                        // here with a 6000 ms delay and period against 5000 ms elsewhere.
                        if (bannerTask == null) {
                            bannerTask = createBannerTask();
                            bannerTimer = new Timer(true); // auto scroll timer
                            bannerTimer.schedule(bannerTask, 6000, 6000);
                        }
                        // bannerCount is above 0, as an empty banner list builds no banner;
                        // out-of-range results are ignored by updateIndicator.
                        updateIndicator((bannerPager.getCurrentItem() - 1) % bannerCount);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // A drag stops auto-scrolling until the pager is idle again.
                        if (bannerTask != null) {
                            bannerTask.cancel();
                            bannerTask = null;
                            bannerTimer.cancel();
                        }
                        break;
                }
            }
        });

        // Set before initIndicators, which sizes the dot array by it.
        bannerCount = banners.size();
        initIndicators();
        // A touch move posts message 1, turning pull-to-refresh off while the banner is dragged;
        // up or cancel posts 0 to turn it back on. Returning false leaves the event to the pager.
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        handler.sendEmptyMessage(1);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        handler.sendEmptyMessage(0);
                        break;
                }
                return false;
            }
        });

        if (bannerTask != null) {
            bannerTask.cancel();
            bannerTask = null;
            bannerTimer.cancel();
        }

        // Each tick, first after 5000 ms and then every 5000 ms, posts MSG_AUTO_SCROLL.
        bannerTask = createBannerTask();
        bannerTimer = new Timer(true);
        bannerTimer.schedule(bannerTask, 5000, 5000);
        return view;
    }

    /**
     * One dot per banner; the disabled dot marks the current page. There is at least one banner, as
     * onBannerLoaded builds none for an empty list.
     */
    private void initIndicators() {
        indicatorLayout.removeAllViewsInLayout();

        for (int i = 0; i < bannerCount; i++) {
            indicatorLayout.addView(createIndicatorDot());
        }

        indicatorDots = new ImageView[bannerCount];
        for (int i = 0; i < indicatorDots.length; i++) {
            indicatorDots[i] = (ImageView) indicatorLayout.getChildAt(i);
            indicatorDots[i].setEnabled(true);
        }
        currentDot = 0;
        indicatorDots[currentDot].setEnabled(false);
    }

    private void updateIndicator(int pos) {
        // With currentDot 0 and pos 2, dot 2 is disabled and dot 0 enabled again. A pos outside 0
        // to bannerCount - 1, or equal to currentDot, changes nothing.
        if (pos < 0 || pos > bannerCount - 1 || currentDot == pos) {
            return;
        }

        indicatorDots[pos].setEnabled(false);
        indicatorDots[currentDot].setEnabled(true);

        currentDot = pos;
    }

    public ImageView createIndicatorDot() {
        ImageView img = new ImageView(getActivity());
        img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.dot));

        // Pixel padding that spaces the dots 20 px apart sideways.
        img.setPadding(10, 5, 10, 5);
        return img;
    }

    /**
     * run executes on the Timer's own thread, so it only sends a message; the pager is moved by
     * MessageHandler on the handler's thread.
     */
    private TimerTask createBannerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = MSG_AUTO_SCROLL;
                handler.sendMessage(message);
            }
        };
    }

    /**
     * Stops the banner timer and task when this lifecycle callback runs so no scroll messages keep
     * arriving; onResume starts them again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (bannerTimer != null) {
            bannerTimer.cancel();
        }

        if (bannerTask != null) {
            bannerTask.cancel();
            bannerTask = null;
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        // refreshLayout is null once the binder's unbind has run, and handler messages can still
        // arrive then.
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    @Override
    protected void initView() {
        initLayoutManager();
        refreshLayout.setOnRefreshListener(this);

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Fires when the last item is visible and the list moved down. While isLoadingMore
                // is set, further scrolls only log, so one page is requested at a time; this
                // request passes 276 where the first load passes 266.
                if (layoutManager.findLastVisibleItemPosition() >= (layoutManager.getItemCount() - 1) && dy > 0) {
                    if (isLoadingMore) {
                        Log.d(getTag(), "loading more");
                    } else {
                        isLoadingMore = true;
                        presenter.onArticleRequested(requestTag, 276, groupName, currentPage, false);
                    }
                }
            }
        });
    }

    private void initLayoutManager() {
        // Lays out 300 extra pixels beyond the visible area, so items are ready before they scroll
        // in.
        layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        rv.setLayoutManager(layoutManager);
        initAdapter();
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.theme));
    }

    private void initAdapter() {
        articleAdapter = new ArticleListAdapter(getActivity());
        rv.setAdapter(articleAdapter);
        // A tap opens ArticleDetailActivity with the article's id and redirect URL as the "id" and
        // "url" extras.
        articleAdapter.setOnItemClickListener(new OnItemClickListener<Article>() {
            @Override
            public void onItemClick(View view, Article article) {
                Log.d(getTag(), "onItemClick,id=" + article.getId());
                Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                intent.putExtra("id", article.getId());
                intent.putExtra("url", article.getRedirectUrl());
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        // A new adapter discards the old items and header before the first page is loaded again; a
        // page still loading is cancelled so it does not land in the new adapter.
        BaseApplication.getRequestQueue().cancelAll(requestTag);
        initAdapter();
        Log.d(getTag(), "onRefresh");
        loadData();
        // The spinner is hidden at once; loadData's requests go out 200 ms later.
        refreshLayout.setRefreshing(false);
    }

    private void loadData() {
        // With a network, the requests go out after 200 ms; without one, an error view is shown
        // whose click sends the same requests. Both paths reset currentPage to 1 and set
        // isLoadingMore first, and only the empty group name also asks for page 1 of "Top" with
        // 286.
        if (NetworkUtil.isNetworkAvailable(context)) {
            if (refreshLayout != null) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        isLoadingMore = true;
                        presenter.onArticleRequested(requestTag, 266, groupName, currentPage, false);
                        if (groupName.equals("")) {
                            presenter.onArticleRequested(requestTag, 286, "Top", 1, false);
                        }
                    }
                }, 200);
            }
        } else {
            showNetworkError(true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentPage = 1;
                    isLoadingMore = true;
                    presenter.onArticleRequested(requestTag, 266, groupName, currentPage, false);
                    if (groupName.equals("")) {
                        presenter.onArticleRequested(requestTag, 286, "Top", 1, false);
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_list;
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
    public void onResume() {
        // The presenter and first load are set up once for each view, on its first resume.
        if (isFirstLoad) {
            isFirstLoad = false;
            currentPage = 1;
            initLayoutManager();
            // The presenter must exist before loadData, whose requests call it.
            presenter = new ArticleListPresenter(context, this);
            loadData();
        }
        // Restarts auto-scroll after onStop cancelled it. bannerTask is null only when no task is
        // running, so a running one is not doubled.
        if (bannerPager != null && bannerTask == null) {
            bannerTask = createBannerTask();
            bannerTimer = new Timer(true);
            bannerTimer.schedule(bannerTask, 5000, 5000);
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view made again for this fragment loads its first page again.
        isFirstLoad = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // While paused, the spinner is hidden and its cached drawing and running animation are
        // dropped.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected void onMessageEvent(Result result) {

    }

    @Override
    public void onArticlesLoaded(ResponseArticleListEntity articleList) {
        // A null data list changes nothing, so isLoadingMore stays true and scrolling requests no
        // further page.
        if (articleList.getData() != null) {
            currentPage++;
            articleAdapter.addItems(articleList.getData());
            articleAdapter.notifyDataSetChanged();
            isLoadingMore = false;
        }
    }

    @Override
    public void onMoreArticlesLoaded(ResponseArticleListEntity articleList) {
        // Same steps as a first load: advance the page number, append, and allow the next scroll
        // load.
        currentPage++;
        articleAdapter.addItems(articleList.getData());
        isLoadingMore = false;
        articleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBannerLoaded(ResponseArticleListEntity articleList) {
        if (articleList.getData().isEmpty()) {
            return;
        }
        // Each non-empty result builds a new banner view, which restarts the timer, and sets it as
        // the list header.
        articleAdapter.setHeaderView(createBannerView(articleList.getData()));
        articleAdapter.notifyDataSetChanged();
    }

    public class FixedSpeedScroller extends Scroller {
        /**
         * Scroll time in milliseconds; createBannerView sets it to 500.
         */
        private int duration = 2000;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        /**
         * Both overloads ignore the caller's duration and use the field, so every animated page
         * change takes that long.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        // replaces the pager's internal scroller so page changes use this duration
        public void bindToViewPager(ViewPager viewPager) {
            try {
                // Reflection on a private field named "mScroller"; any failure is only printed, leaving
                // the pager's own scroller in place.
                Field scroller = ViewPager.class.getDeclaredField("mScroller");
                scroller.setAccessible(true);
                scroller.set(viewPager, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static and holding only a weak reference, so pending timer messages do not keep the fragment
     * alive; once the fragment is collected, messages are dropped. The no-arg Handler constructor
     * binds it to the looper of the thread that builds the fragment.
     */
    private static class MessageHandler extends Handler {
        WeakReference<MainListFragment> fragmentRef;

        MessageHandler(MainListFragment fragment) {
            fragmentRef = new WeakReference<MainListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MainListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case MSG_AUTO_SCROLL:
                    if (fragment.bannerPager != null) {
                        // Steps forward one item per tick; the dot wraps back to 0 through the
                        // modulus in the page listener.
                        fragment.bannerPager.setCurrentItem(fragment.bannerPager.getCurrentItem() + 1);
                    }
                    break;
                case 0:
                    fragment.setRefreshEnabled(true);
                    break;
                case 1:
                    fragment.setRefreshEnabled(false);
                    break;
            }
        }
    }

}
