package com.CallaVan.CallaVan.widget;

import android.view.View;

/**
 * Generic item click callback. T is the data bound to the clicked view.
 */
public interface OnItemClickListener<T> {
    /**
     * Item click call back
     */
    void onItemClick(View view, T data);
}
