/*
 * Lists songs in a RecyclerView, each row showing a number, name, composer and like count plus a
 * more button. onCreateViewHolder gives the header type a placeholder holder and every other type
 * an inflated song row. onBindViewHolder fills the row and wires the more button to open a
 * MusicMenuPopup for that song at the bottom of the activity window. Opening and closing the popup
 * each post a MusicMessageEvent with its own code on the default EventBus, so subscribers can
 * react to the menu being shown and dismissed.
 */
package com.CallaVan.CallaVan.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.MusicMessageEvent;
import com.CallaVan.CallaVan.bean.Song;
import com.CallaVan.CallaVan.ui.adapter.base.HeaderFooterRecyclerAdapter;
import com.CallaVan.CallaVan.widget.MusicMenuPopup;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 歌曲列表的适配器
 */

public class SongListAdapter extends HeaderFooterRecyclerAdapter<Song> {

	private Context context;
	/**
	 * Holds only the most recently opened popup; each press of a more button replaces it.
	 */
	private MusicMenuPopup popup;

	/**
	 * 获取Item对应的Id
	 */
	public String getIdAt(int position) {
		// The index subtracts the header count before reading the list (the footer comes after the
		// items), so a non-item position can go out of bounds.
		return getItems().get(position - getHeaderCount()).getId();
	}

	public SongListAdapter(Context context) {
		this.context = context;
		setItems(new ArrayList<Song>());
	}

	/**
	 * 创建不同类型的 ViewHolder
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		switch (viewType) {
			case TYPE_HEADER:		// 头部
				holder = new PlaceholderViewHolder(getHeaderView());
				break;
			default: {
				View itemView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_song_list, parent, false);
				itemView.setOnClickListener(this);
				holder = new ItemViewHolder(itemView);
				break;
			}
		}
		return holder;
	}

	/**
	 * 绑定数据
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (getItemViewType(position)) {
			case TYPE_ITEM: {	// 普通条目
				final ItemViewHolder viewHolder = (ItemViewHolder)holder;
				final Song song = getItem(position);
				// Unlike the download list, the number is the raw adapter position with no +1
				// added.
				viewHolder.tvId.setText(String.valueOf(position));
				viewHolder.tvSongName.setText(song.getSongName());
				viewHolder.tvComposer.setText(song.getComposer());
				viewHolder.tvLike.setText(String.valueOf(song.getLikeCount()));
				viewHolder.imgMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new popup is built on each press for the song captured at bind time.
						// The dismiss listener is attached before showing, so every dismissal
						// posts its event.
						popup = new MusicMenuPopup(context, song);
						popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								EventBus.getDefault().post(new MusicMessageEvent(4236, ""));
							}
						});
						// The context must be an Activity, since the cast used to reach its
						// window's decor view throws otherwise; the popup is anchored
						// bottom-centre with no offset.
						popup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						// This event is posted after showAtLocation, so subscribers receive it
						// once the popup is on screen.
						EventBus.getDefault().post(new MusicMessageEvent(4226, ""));
					}
				});
				// Logs on every bind, so scrolling writes one line for each row shown.
				Log.d("SongList", song.getId());
				viewHolder.itemView.setTag(song);
				break;
			}
			default:
			break;
		}
	}

	/**
	 *  空白占位符 ViewHolder，用于填充头部
	 */
	public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
		public PlaceholderViewHolder(View itemView) {
			super(itemView);
		}
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {

		@Bind(R.id.tv_id_song_list)
		TextView tvId;
		@Bind(R.id.tv_song_name_song_list)
		TextView tvSongName;
		@Bind(R.id.tv_composer_song_list)
		TextView tvComposer;
		@Bind(R.id.tv_like_song_list)
		TextView tvLike;
		@Bind(R.id.img_more_song_list)
		ImageView imgMore;

		public ItemViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this,itemView);
		}

	}

}
