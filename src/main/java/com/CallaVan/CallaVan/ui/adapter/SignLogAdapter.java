/*
 * Shows sign-in records as rows, each with a day label, a state-dependent background and an
 * optional tick. Unlike the other adapters here, onCreateViewHolder ignores the view type and
 * always builds an item row. onBindViewHolder reads the list at the raw position with no header
 * offset.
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
import com.CallaVan.CallaVan.bean.SignLog;
import com.CallaVan.CallaVan.ui.adapter.base.HeaderFooterRecyclerAdapter;

import java.util.ArrayList;

/**
 * 签到记录的适配器
 */

public class SignLogAdapter extends HeaderFooterRecyclerAdapter<SignLog> {

	private Context context;

	public SignLogAdapter(Context context) {
		this.context = context;
		setItems(new ArrayList<SignLog>());
	}

	/**
	 * 绑定数据
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ItemViewHolder viewHolder = (ItemViewHolder) holder;
		// Position maps straight to the list index, so this adapter works only without a header
		// row.
		SignLog signLog = getItems().get(position);
		viewHolder.txtDate.setText(signLog.getDay());
		// States 0 and 1 set a background; a later day clears the one a recycled view may still
		// have.
		if (signLog.getState() == 0) {
			viewHolder.txtDate.setBackgroundColor(0xB38E7251);
		}else if (signLog.getState() == 1) {	// 今天的打卡记录
			viewHolder.txtDate.setBackgroundResource(R.drawable.today_bg);
		} else {
			viewHolder.txtDate.setBackgroundResource(0);
		}

		// A day not signed in clears the tick a recycled row may still show.
		if (signLog.isSignIn()) {			// 是否签到
			viewHolder.tick.setBackgroundResource(R.mipmap.tick);
		} else {
			viewHolder.tick.setBackgroundResource(0);
		}

		// The tag is the record's date rather than the SignLog, so whatever reads a clicked row's
		// tag gets the date value.
		viewHolder.itemView.setTag(signLog.getDate());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_sign_log, parent, false);
		// Clicks on every row go to the adapter itself.
		itemView.setOnClickListener(this);
		return new ItemViewHolder(itemView);
	}

	/**
	 * ViewHolder
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder {

		@Bind(R.id.txt_date_sign_log)
		TextView txtDate;
		@Bind(R.id.img_tick_sign_log)
		ImageView tick;

		public ItemViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this,itemView);
		}
	}
}
