/*
 * Connects a SignLogAdapter.ItemViewHolder to the date TextView and tick ImageView of one sign-in
 * row, looking each up by id and casting it; unbind sets both fields to null.
 */
package com.CallaVan.CallaVan.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class SignLogAdapter$ItemViewHolder$$ViewBinder<T extends com.CallaVan.CallaVan.ui.adapter.SignLogAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_date_sign_log, "field 'txtDate'");
    target.txtDate = finder.castView(view, R.id.txt_date_sign_log, "field 'txtDate'");
    view = finder.findRequiredView(source, R.id.img_tick_sign_log, "field 'tick'");
    target.tick = finder.castView(view, R.id.img_tick_sign_log, "field 'tick'");
  }

  @Override
  public void unbind(T target) {
    target.txtDate = null;
    target.tick = null;
  }
}
