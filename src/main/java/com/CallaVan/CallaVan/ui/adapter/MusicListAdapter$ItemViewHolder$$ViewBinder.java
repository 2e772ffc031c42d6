/*
 * Connects a MusicListAdapter.ItemViewHolder to the cover ImageView and name TextView of one album
 * row, looking each up by id and casting it to the field type; unbind sets both fields back to
 * null.
 */
package com.CallaVan.CallaVan.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class MusicListAdapter$ItemViewHolder$$ViewBinder<T extends com.CallaVan.CallaVan.ui.adapter.MusicListAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_item_album, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.img_item_album, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.tv_name_item_album, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name_item_album, "field 'tvName'");
  }

  @Override
  public void unbind(T target) {
    target.imageView = null;
    target.tvName = null;
  }
}
