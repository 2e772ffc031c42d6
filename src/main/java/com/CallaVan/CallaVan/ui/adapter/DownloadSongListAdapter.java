/*
 * Shows the download list in a RecyclerView, where each row gives a song's number, name and
 * composer plus either a progress bar or a delete button, depending on the song's status. Items
 * live in the base adapter's list, which the constructor starts empty. onCreateViewHolder builds a
 * placeholder holder for the header type and a bound ItemViewHolder for any other type, and
 * onBindViewHolder fills item rows. Deleting a finished download removes it from that list,
 * deletes its mp3 file, stores the shortened list through AppHelper, redraws the list and then
 * posts a RefreshViewMessageEvent on the default EventBus.
 */
package com.CallaVan.CallaVan.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.DownloadSong;
import com.CallaVan.CallaVan.bean.RefreshViewMessageEvent;
import com.CallaVan.CallaVan.ui.adapter.base.HeaderFooterRecyclerAdapter;
import com.CallaVan.CallaVan.util.AppHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载音乐列表的适配器
 */

public class DownloadSongListAdapter extends HeaderFooterRecyclerAdapter<DownloadSong> {

	/**
	 * Used to build the delete dialog and to load the button backgrounds.
	 */
	private Context context;


	/** 获取Item对应的Id */
	public String getIdAt(int position) {
		// The index subtracts the header count before reading the list (the footer comes after the
		// items), so a position that is not an item row can land outside the list and throw.
		return getItems().get(position - getHeaderCount()).getId();
	}

	public DownloadSongListAdapter(Context context) {
		this.context = context;
		setItems(new ArrayList<DownloadSong>());
	}

	/** 创建不同类型的 ViewHolder */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		switch (viewType) {
			case TYPE_HEADER:		// 头部
				holder = new PlaceholderViewHolder(getHeaderView());
				break;
			default: {
				View itemView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_download_song_list, parent, false);
				// Every item row sends its clicks to the adapter itself; the tag set in
				// onBindViewHolder tells which item was clicked.
				itemView.setOnClickListener(this);
				holder = new ItemViewHolder(itemView);
				break;
			}
		}
		return holder;
	}

	/** 绑定数据 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (getItemViewType(position)) {
			case TYPE_ITEM: {	// 普通条目
				final ItemViewHolder viewHolder = (ItemViewHolder)holder;
				final DownloadSong download = getItem(position);
				// The shown number is one more than the adapter position, so position 0 reads "1".
				viewHolder.tvId.setText(String.valueOf(position + 1));
				viewHolder.tvSongName.setText(download.getSongName());
				viewHolder.tvComposer.setText("作者：" + download.getComposer());
				viewHolder.itemView.setTag(download);

				viewHolder.tvProgressBar.setText(download.getProgress());
				viewHolder.progressBar.setProgress(download.getProgressNum());

				// Status 1 is the only case that hides the progress bar and labels the button for
				// deleting; any other status keeps the progress bar visible and labels the button
				// as downloading.
				if (download.getStatus() == 1) {
					viewHolder.llProgressBar.setVisibility(View.GONE);
					viewHolder.btnDownload.setText("删除");
					viewHolder.btnDownload.setBackground(ContextCompat.getDrawable(context, R.drawable.corners_theme));
				} else {
					viewHolder.llProgressBar.setVisibility(View.VISIBLE);
					viewHolder.btnDownload.setText("下载中");
					viewHolder.btnDownload.setBackground(ContextCompat.getDrawable(context, R.drawable.corners_gray));
				}
				viewHolder.btnDownload.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Status is checked when the button is clicked, not when the row was
						// bound; while it is not 1, the click does nothing.
						if (download.getStatus() == 1) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setMessage("是否删除已下载的歌曲？");
							builder.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The item is removed before saving so the stored list no
									// longer contains it. The file path is rebuilt from the album
									// name and the song name plus ".mp3", and a missing file is
									// simply skipped.
									getItems().remove(download);
									File file = new File(AppHelper.getAlbumDir(download.getAlbumName()), download.getSongName() + ".mp3");
									if (file.exists()) {
										file.delete();
									}
									AppHelper.saveDownloadSongs(getItems());
									// notifyDataSetChanged rebinds all rows, which also renumbers
									// the rows after the removed song.
									notifyDataSetChanged();
									EventBus.getDefault().post(new RefreshViewMessageEvent(266, ""));
								}
							});
							builder.setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					}
				});
				break;
			}
			default:
			break;
		}
	}

	/** 空白占位符 ViewHolder，用于填充头部 */
	public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
		public PlaceholderViewHolder(View itemView) {
			super(itemView);
		}
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		@Bind(R.id.tv_id_download_item)
		TextView tvId;
		@Bind(R.id.tv_song_name_download_item)
		TextView tvSongName;
		@Bind(R.id.tv_composer_download_item)
		TextView tvComposer;
		@Bind(R.id.ll_progressbar_download_item)
		LinearLayout llProgressBar;
		@Bind(R.id.btn_download_item)
		Button btnDownload;
		@Bind(R.id.tv_progressbar_download_item)
		TextView tvProgressBar;
		@Bind(R.id.progressbar_download_item)
		ProgressBar progressBar;

		public ItemViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this,itemView);
		}
	}

}
