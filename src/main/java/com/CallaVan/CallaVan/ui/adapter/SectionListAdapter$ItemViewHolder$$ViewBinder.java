/*
 * Connects a SectionListAdapter.ItemViewHolder to one section row's number TextView, name TextView
 * and img_line ImageView, finding each by id and casting it to the field type. bind fails with the
 * quoted field name if the layout lacks one, and unbind nulls all three fields.
 */
package com.CallaVan.CallaVan.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class SectionListAdapter$ItemViewHolder$$ViewBinder<T extends com.CallaVan.CallaVan.ui.adapter.SectionListAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_id_section_list, "field 'tvId'");
    target.tvId = finder.castView(view, R.id.tv_id_section_list, "field 'tvId'");
    view = finder.findRequiredView(source, R.id.tv_section_name_section_list, "field 'tvSectionName'");
    target.tvSectionName = finder.castView(view, R.id.tv_section_name_section_list, "field 'tvSectionName'");
    view = finder.findRequiredView(source, R.id.img_line_section_list, "field 'img_line'");
    target.img_line = finder.castView(view, R.id.img_line_section_list, "field 'img_line'");
  }

  @Override
  public void unbind(T target) {
    target.tvId = null;
    target.tvSectionName = null;
    target.img_line = null;
  }
}
