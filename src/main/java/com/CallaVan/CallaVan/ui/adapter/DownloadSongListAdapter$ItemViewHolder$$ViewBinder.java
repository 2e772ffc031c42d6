/*
 * Connects a DownloadSongListAdapter.ItemViewHolder to the seven views of one download row. bind
 * looks up each view by its resource id inside source, casts it to the field's type and stores it
 * on the target holder, and unbind clears the same seven fields. The holder's constructor reaches
 * bind through ButterKnife.bind, so every field is set before the adapter first fills the row with
 * data.
 */
package com.CallaVan.CallaVan.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class DownloadSongListAdapter$ItemViewHolder$$ViewBinder<T extends com.CallaVan.CallaVan.ui.adapter.DownloadSongListAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when the layout lacks the id, so a renamed
    // id surfaces as soon as a row is created rather than later as a null field.
    view = finder.findRequiredView(source, R.id.tv_id_download_item, "field 'tvId'");
    target.tvId = finder.castView(view, R.id.tv_id_download_item, "field 'tvId'");
    view = finder.findRequiredView(source, R.id.tv_song_name_download_item, "field 'tvSongName'");
    target.tvSongName = finder.castView(view, R.id.tv_song_name_download_item, "field 'tvSongName'");
    view = finder.findRequiredView(source, R.id.tv_composer_download_item, "field 'tvComposer'");
    target.tvComposer = finder.castView(view, R.id.tv_composer_download_item, "field 'tvComposer'");
    view = finder.findRequiredView(source, R.id.ll_progressbar_download_item, "field 'llProgressBar'");
    target.llProgressBar = finder.castView(view, R.id.ll_progressbar_download_item, "field 'llProgressBar'");
    view = finder.findRequiredView(source, R.id.btn_download_item, "field 'btnDownload'");
    target.btnDownload = finder.castView(view, R.id.btn_download_item, "field 'btnDownload'");
    view = finder.findRequiredView(source, R.id.tv_progressbar_download_item, "field 'tvProgressBar'");
    target.tvProgressBar = finder.castView(view, R.id.tv_progressbar_download_item, "field 'tvProgressBar'");
    view = finder.findRequiredView(source, R.id.progressbar_download_item, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressbar_download_item, "field 'progressBar'");
  }

  @Override
  public void unbind(T target) {
    // Setting the fields to null drops the holder's references to the row's views.
    target.tvId = null;
    target.tvSongName = null;
    target.tvComposer = null;
    target.llProgressBar = null;
    target.btnDownload = null;
    target.tvProgressBar = null;
    target.progressBar = null;
  }
}
