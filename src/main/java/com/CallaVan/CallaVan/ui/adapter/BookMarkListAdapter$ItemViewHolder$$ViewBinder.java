/*
 * Fills a BookMarkListAdapter.ItemViewHolder's title, date, detail and delete-button fields by
 * looking up each id in the row and casting it to the field's type. unbind sets all four back to
 * null.
 */
package com.CallaVan.CallaVan.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class BookMarkListAdapter$ItemViewHolder$$ViewBinder<T extends BookMarkListAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails, naming the quoted field, when the row lacks an id, so the layout must
   * hold all four views, the button included.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title_book_mark_item, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title_book_mark_item, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_date_book_mark_item, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tv_date_book_mark_item, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.tv_detail_book_mark_item, "field 'tvDetail'");
    target.tvDetail = finder.castView(view, R.id.tv_detail_book_mark_item, "field 'tvDetail'");
    view = finder.findRequiredView(source, R.id.btn_delete_book_mark_item, "field 'btnDelete'");
    target.btnDelete = finder.castView(view, R.id.btn_delete_book_mark_item, "field 'btnDelete'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvDate = null;
    target.tvDetail = null;
    target.btnDelete = null;
  }
}
