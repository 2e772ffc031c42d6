/*
 * Lists downloaded songs with their progress taken from the system DownloadManager. The adapter is
 * created once in initView. refresh runs from onResume and from the matching EventBus event; it
 * rebuilds the list from the stored records and shows or hides the empty hint.
 */
package com.CallaVan.CallaVan.ui.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.DownloadSong;
import com.CallaVan.CallaVan.bean.RefreshViewMessageEvent;
import com.CallaVan.CallaVan.ui.adapter.DownloadSongListAdapter;
import com.CallaVan.CallaVan.ui.fragment.base.BaseFragment;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.util.Result;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * 已下载音乐的界面
 */
public class MusicDownloadFragment extends BaseFragment {

    @Bind(R.id.rv_music_download)
    RecyclerView recyclerView;
    @Bind(R.id.tv_tine_download)
    TextView tvTine;

    /**
     * Created in initView, which BaseFragment runs in onCreateView, so it exists before any
     * onResume can call refresh.
     */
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
     * The stored song records are read again on every resume, each with its state and bytes from
     * the DownloadManager.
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
        ArrayList<DownloadSong> songs = AppHelper.getDownloadSongs();
        DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        for (DownloadSong song : songs) {
            // Each record is looked up by its stored download id. If the system no longer has that
            // download, the song keeps the fields it was read with.
            Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(song.getDownloadId()));
            if (c != null && c.moveToFirst()) {
                long bytes = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // Sizes are shown in whole mebibytes by integer division: 3,145,728 of 5,242,880
                // bytes reads "3M/5M", and 1.5 MiB shows as 1M.
                song.setProgress(bytes / 1048576 + "M/" + total / 1048576 + "M");
                // A total of 0 or below, as before the size is known, yields 0 instead of
                // dividing. The example above gives 3145728*100/5242880 = 60.
                song.setProgressNum(total > 0 ? (int) (bytes * 100 / total) : 0);
                // Only a successful download sets status 1; any other state keeps the status the
                // record already carried.
                if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    song.setStatus(1);
                }
            }
        }
        adapter.setItems(songs);
        adapter.notifyDataSetChanged();
        // The hint follows the adapter's item count after setItems, so an empty store shows the
        // hint text.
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
