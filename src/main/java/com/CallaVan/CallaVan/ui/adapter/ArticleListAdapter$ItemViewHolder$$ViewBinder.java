/*
 * Fills an ArticleListAdapter.ItemViewHolder's five view fields from an inflated row, and clears
 * them again later. bind looks up each id in the source and casts the view to the field's declared
 * type. unbind sets all five fields to null.
 */
package com.CallaVan.CallaVan.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class ArticleListAdapter$ItemViewHolder$$ViewBinder<T extends ArticleListAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView fails with an error naming the quoted field if the row lacks that id, so
   * the row layout must contain all five ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_item, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.img_item, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.txt_title_item, "field 'txtTitle'");
    target.txtTitle = finder.castView(view, R.id.txt_title_item, "field 'txtTitle'");
    view = finder.findRequiredView(source, R.id.txt_time_item, "field 'txtTime'");
    target.txtTime = finder.castView(view, R.id.txt_time_item, "field 'txtTime'");
    view = finder.findRequiredView(source, R.id.txt_description_item, "field 'txtDescription'");
    target.txtDescription = finder.castView(view, R.id.txt_description_item, "field 'txtDescription'");
    view = finder.findRequiredView(source, R.id.txt_thumbs_up_item, "field 'txtThumbsUp'");
    target.txtThumbsUp = finder.castView(view, R.id.txt_thumbs_up_item, "field 'txtThumbsUp'");
  }

  /**
   * Dropping the references lets the row views be released while the holder object lives on.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.txtTitle = null;
    target.txtTime = null;
    target.txtDescription = null;
    target.txtThumbsUp = null;
  }
}
