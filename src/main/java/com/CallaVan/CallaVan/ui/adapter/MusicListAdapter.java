/*
 * Shows albums as square cover tiles with their names in a RecyclerView. The constructor fixes the
 * tile side once from the screen width. onCreateViewHolder returns a placeholder for the header
 * type and an inflated album row otherwise. onBindViewHolder sizes each cover, starts a Picasso
 * image load and tags the row with its Album for the adapter's click handling.
 */
package com.CallaVan.CallaVan.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.Album;
import com.CallaVan.CallaVan.ui.adapter.base.HeaderFooterRecyclerAdapter;
import com.CallaVan.CallaVan.util.AppHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 主要音乐列表详情的适配器
 */

public class MusicListAdapter extends HeaderFooterRecyclerAdapter<Album> {

	private int imageSize = 0;
	private Context context;
	private ArrayList<View> itemViews;

	public MusicListAdapter(Context context) {
		this.context = context;
		setItems(new ArrayList<Album>());
		// Side length in pixels is the screen width minus 3 × 8 dp, halved. For a 1080 px screen
		// where 24 dp is 72 px, that gives (1080 − 72) / 2 = 504.
		imageSize = (AppHelper.getScreenWidth(this.context) - AppHelper.dpToPx(3 * 8)) / 2;
	}

	/**
	 * 获取Item对应的Id
	 */
	public String getIdAt(int position) {
		// The index subtracts the header count before reading the list (the footer comes after the
		// items), so a position that is not an item row can go out of bounds.
		return getItems().get(position - getHeaderCount()).getId();
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		switch (viewType) {
			case TYPE_HEADER:		// 头部
				holder = new PlaceholderViewHolder(getHeaderView());
				break;
			default: {
				View itemView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_album, parent, false);
				itemView.setOnClickListener(this);
				holder = new ItemViewHolder(itemView);
				break;
			}
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (getItemViewType(position)) {
			case TYPE_ITEM: {	// 普通条目
				ItemViewHolder viewHolder = (ItemViewHolder) holder;
				Album album = getItem(position);
				// Width and height both take imageSize on every bind, so each cover is a square of
				// the side computed in the constructor.
				viewHolder.imageView.getLayoutParams().height = imageSize;
				viewHolder.imageView.getLayoutParams().width = imageSize;
				// Picasso shows the loading image until the cover arrives. The cover URL is a
				// fixed host prefix followed by what AppHelper.getFullUrl returns for the album's
				// cover.
				Picasso.with(context)
						.load("http://host.example" + AppHelper.getFullUrl(album.getCover()))
						.placeholder(R.mipmap.loading)
						.into(viewHolder.imageView);
				viewHolder.tvName.setText(album.getAlbumName());
				viewHolder.itemView.setTag(album);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * 空白占位符 ViewHolder，用于填充头部
	 */
	public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
		public PlaceholderViewHolder(View itemView) {
			super(itemView);
		}
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {

		@Bind(R.id.img_item_album)
		ImageView imageView;
		@Bind(R.id.tv_name_item_album)
		TextView tvName;

		public ItemViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}
}
