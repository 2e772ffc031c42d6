/*
 * Loads album pages through the presenter and keeps the paging state in page, isLoading and
 * hasMore. onLazyLoad and pull-to-refresh request the first page, and the scroll listener asks for
 * page + 1 once the grid's last item comes into view. showAlbums and showError both clear
 * isLoading, and showAlbums uses the stored page to decide whether to rebuild the grid or append
 * to it. Without a network, loadAlbums shows the retry view instead of calling the presenter.
 */
package com.CallaVan.CallaVan.ui.fragment;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.Album;
import com.CallaVan.CallaVan.presenter.AlbumListRequestListener;
import com.CallaVan.CallaVan.presenter.impl.AlbumListPresenter;
import com.CallaVan.CallaVan.ui.activity.music.AlbumDetailActivity;
import com.CallaVan.CallaVan.ui.adapter.AlbumPagerAdapter;
import com.CallaVan.CallaVan.ui.adapter.MusicListAdapter;
import com.CallaVan.CallaVan.ui.fragment.base.BaseFragment;
import com.CallaVan.CallaVan.util.NetworkUtil;
import com.CallaVan.CallaVan.util.Result;
import com.CallaVan.CallaVan.widget.OnItemClickListener;

import java.util.ArrayList;

/**
 * 音乐界面: the albums of /album/getList as a two-column grid, page after page, with the first
 * page's albums also in the carousel above it.
 */
public class MusicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @Bind(R.id.vp_music_fragment)
    ViewPager vp;
    @Bind(R.id.refreshLayout_music_fragment)
    SwipeRefreshLayout refreshLayout;
    @Bind(R.id.recyclerView_music)
    RecyclerView recyclerView;

    private AlbumListRequestListener presenter;
    private MusicListAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * The page most recently requested. It is set before the call so that showAlbums knows which
     * page its list belongs to; an offline attempt leaves it unchanged.
     */
    private int page = 1;
    /**
     * Stays set while a request is in flight, so scrolling does not request the same next page
     * twice.
     */
    private boolean isLoading = false;
    /**
     * Turns false once a page comes back empty, which stops further scroll loads until a non-empty
     * page 1 arrives.
     */
    private boolean hasMore = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_music;
    }

    @Override
    protected void initView() {
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.theme));
    }

    @Override
    protected void initListener() {
        refreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With 20 items, index 19 coming into view on a downward scroll requests page + 1.
                // Checking dy > 0 ignores upward scrolls and layout passes, which report a dy of
                // 0.
                if (dy > 0 && !isLoading && hasMore && adapter != null
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadAlbums(page + 1);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // initData runs inside onCreateView, so the presenter exists before onLazyLoad can send
        // the first request.
        presenter = new AlbumListPresenter(context, this);
    }

    @Override
    protected void onLazyLoad() {
        loadAlbums(1);
    }

    @Override
    public void onRefresh() {
        loadAlbums(1);
        // The spinner stops as soon as the request starts, not when the reply arrives.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Without a network the retry view loads the same page again when clicked.
     */
    private void loadAlbums(final int page) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            showNetworkError(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbums(page);
                }
            });
            return;
        }
        this.page = page;
        isLoading = true;
        // Page 1 and later pages pass different codes, 266 and 276, and the last argument is true
        // only past page 1.
        presenter.onAlbumRequested(requestTag, page == 1 ? 266 : 276, page, page > 1);
    }

    /**
     * The first page replaces the grid and the carousel; later pages are appended to the grid.
     */
    public void showAlbums(ArrayList<Album> albums) {
        isLoading = false;
        // A null list has already cleared isLoading above, but it leaves the grid and hasMore as
        // they were.
        if (albums == null) {
            return;
        }
        hasMore = !albums.isEmpty();
        // A fresh adapter for page 1 drops the old rows, so a refresh does not duplicate them.
        if (page == 1 || adapter == null) {
            adapter = new MusicListAdapter(getActivity());
            adapter.setOnItemClickListener(new OnItemClickListener<Album>() {
                @Override
                public void onItemClick(View view, Album album) {
                    openAlbum(album);
                }
            });
            recyclerView.setAdapter(adapter);
            if (!albums.isEmpty()) {
                vp.setAdapter(new AlbumPagerAdapter(albums, getActivity()));
                vp.setCurrentItem(1);
                vp.setVisibility(View.VISIBLE);
            }
        }
        // Both branches end here: page 1 fills the new adapter, and later pages append to the
        // existing one.
        adapter.addItems(albums);
    }

    @Override
    public void showError(String message) {
        // Clearing isLoading lets scroll loading start again after a failed request.
        isLoading = false;
        super.showError(message);
    }

    private void openAlbum(Album album) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra("id", album.getId());
        intent.putExtra("cover", album.getCover());
        intent.putExtra("detail", album.getDetail());
        intent.putExtra("albumName", album.getAlbumName());
        intent.putExtra("releaseDate", album.getReleaseDate());
        startActivity(intent);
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
    protected void onMessageEvent(Result result) {
    }
}
