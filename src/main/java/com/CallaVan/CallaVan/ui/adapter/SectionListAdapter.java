/*
 * Lists Section items by name in a RecyclerView, with an optional header view at the top. The
 * constructor starts an empty list. onCreateViewHolder gives the header type a placeholder around
 * getHeaderView that is never recycled, and every other type an inflated section row whose clicks
 * go to the adapter. onBindViewHolder writes the name, shows img_line on all but the last adapter
 * position and tags the row with its Section.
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
import com.CallaVan.CallaVan.bean.Section;
import com.CallaVan.CallaVan.ui.adapter.base.HeaderFooterRecyclerAdapter;

import java.util.ArrayList;

/**
 * 乐章列表的适配器
 */

public class SectionListAdapter extends HeaderFooterRecyclerAdapter<Section> {
	private Context context;

	/**
	 * 获取Item对应的Id
	 */
	public String getIdAt(int position) {
		// The index subtracts the header count before reading the list (the footer comes after the
		// items), so a non-item position can go out of bounds.
		return getItems().get(position - getHeaderCount()).getId();
	}

	public SectionListAdapter(Context context) {
		this.context = context;
		setItems(new ArrayList<Section>());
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
				// 头部会被替换（setHeaderView），不复用旧的头部ViewHolder
				holder.setIsRecyclable(false);
				break;
			default: {
				View itemView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_section_list, parent, false);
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
				ItemViewHolder viewHolder = (ItemViewHolder) holder;
				Section section = getItem(position);
				viewHolder.tvSectionName.setText(section.getSectionName());
				// getItemCount counts every row the base adapter reports, so only the bottom row
				// hides img_line; with 5 rows, position 4 hides it and positions up to 3 show it.
				// The else branch restores visibility on a recycled row that last sat at the
				// bottom.
				if (position == getItemCount() - 1) {
					viewHolder.img_line.setVisibility(View.GONE);
				} else {
					viewHolder.img_line.setVisibility(View.VISIBLE);
				}
				viewHolder.itemView.setTag(section);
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
		@Bind(R.id.tv_id_section_list)
		TextView tvId;
		@Bind(R.id.tv_section_name_section_list)
		TextView tvSectionName;
		@Bind(R.id.img_line_section_list)
		ImageView img_line;

		public ItemViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}
}
