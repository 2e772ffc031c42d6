package com.CallaVan.CallaVan.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.RefreshViewMessageEvent;
import com.CallaVan.CallaVan.ui.adapter.DownloadSongListAdapter;
import com.CallaVan.CallaVan.ui.fragment.base.BaseFragment;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.util.Result;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 已下载音乐的界面
 */
public class MusicDownloadFragment extends BaseFragment {

    @Bind(R.id.rv_music_download)
    RecyclerView recyclerView;
    @Bind(R.id.tv_tine_download)
    TextView tvTine;

    private DownloadSongListAdapter adapter = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_music_download;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        adapter = new DownloadSongListAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The stored song records are read again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Code 266 is posted after a row's song was deleted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteEventBus(RefreshViewMessageEvent event) {
        if (event.code == 266) {
            refresh();
        }
    }

    private void refresh() {
        adapter.setItems(AppHelper.getDownloadSongs());
        adapter.notifyDataSetChanged();
        if (adapter.getItems().size() == 0) {
            tvTine.setText("还没有已下载的歌曲");
            tvTine.setVisibility(View.VISIBLE);
        } else {
            tvTine.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onMessageEvent(Result result) {

    }
}
