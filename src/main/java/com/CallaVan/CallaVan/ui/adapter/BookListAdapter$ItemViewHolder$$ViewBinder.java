/*
 * Fills a BookListAdapter.ItemViewHolder's cover image and name fields by looking up each id in
 * the row and casting it to the field's type; unbind sets both fields back to null.
 */
package com.CallaVan.CallaVan.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class BookListAdapter$ItemViewHolder$$ViewBinder<T extends BookListAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * A row missing either id makes findRequiredView fail with the quoted field name.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_item_book, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.img_item_book, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.tv_name_item_book, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name_item_book, "field 'tvName'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.tvName = null;
  }
}
