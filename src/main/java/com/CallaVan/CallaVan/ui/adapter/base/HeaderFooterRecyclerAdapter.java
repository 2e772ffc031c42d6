/*
 * Keeps a list of items with an optional single header before them and an optional single footer
 * after them, and shifts positions by the header count when reading items. The adapter is itself
 * the click listener: onClick reads the item from the clicked view's tag and forwards it to the
 * registered item listener. Creating and binding holders is left to overrides of
 * onCreateViewHolder and onBindViewHolder.
 */
package com.CallaVan.CallaVan.ui.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.CallaVan.CallaVan.widget.OnItemClickListener;

import java.util.ArrayList;

public class HeaderFooterRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public static final int TYPE_HEADER = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_FOOTER = 3;

    private ArrayList<T> items;
    private View headerView;
    private View footerView;
    /**
     * Each count becomes 1 only through setHeaderView or setFooterView; getItemViewType checks for
     * exactly 1.
     */
    private int headerCount = 0;
    private int footerCount = 0;
    private OnItemClickListener<T> itemClickListener = null;

    public HeaderFooterRecyclerAdapter() {
        super();
        this.setItems(new ArrayList<T>());
    }

    public HeaderFooterRecyclerAdapter(View view) {
        super();
        this.setItems(new ArrayList<T>());
        this.setHeaderView(view);
    }

    /**
     * With a header, position 1 returns items[0]; the header or footer position falls outside the
     * list and throws IndexOutOfBoundsException.
     */
    public T getItem(int position) {
        return this.items.get(position - this.getHeaderCount());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public int getItemCount() {
        return this.getItems().size() + this.getHeaderCount() + this.getFooterCount();
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // The clicked view's tag must hold the item bound to it; a null tag reaches the
            // listener as null.
            T model = (T) view.getTag();
            itemClickListener.onItemClick(view, model);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, three items and a footer the count is 5: position 0 is the header, 4 the
        // footer and 1 to 3 are items.
        if (this.getHeaderCount() == 1 && position == 0) {
            return TYPE_HEADER;
        }
        if (this.getFooterCount() == 1 && position == this.getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    public void addItems(ArrayList<T> items) {
        this.getItems().addAll(items);
        // Calls notifyDataSetChanged() after the new items are appended to the list.
        this.notifyDataSetChanged();
    }

    public ArrayList<T> getItems() {
        return items;
    }

    /**
     * The given list is kept as is, so later addItems calls append to the caller's list.
     */
    public void setItems(ArrayList<T> items) {
        this.items = items;
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * The header count becomes 1 even when the view passed is null.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        this.setHeaderCount(1);
    }

    public View getFooterView() {
        return footerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        this.setFooterCount(1);
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    public int getFooterCount() {
        return footerCount;
    }

    public void setFooterCount(int footerCount) {
        this.footerCount = footerCount;
    }
}
