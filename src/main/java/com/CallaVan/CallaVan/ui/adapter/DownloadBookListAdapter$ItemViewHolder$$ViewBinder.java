/*
 * Fills a DownloadBookListAdapter.ItemViewHolder's seven fields from a row: the number, name and
 * author labels, the progress container, the download button, the progress text and the progress
 * bar. bind looks up each id and casts the view to its field's declared type. unbind sets every
 * field back to null.
 */
package com.CallaVan.CallaVan.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class DownloadBookListAdapter$ItemViewHolder$$ViewBinder<T extends DownloadBookListAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required: a row missing any of the seven ids makes findRequiredView fail with
   * the quoted field name in the error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_id_download_item, "field 'tvId'");
    target.tvId = finder.castView(view, R.id.tv_id_download_item, "field 'tvId'");
    view = finder.findRequiredView(source, R.id.tv_book_name_download_item, "field 'tvBookName'");
    target.tvBookName = finder.castView(view, R.id.tv_book_name_download_item, "field 'tvBookName'");
    view = finder.findRequiredView(source, R.id.tv_author_download_item, "field 'tvAuthor'");
    target.tvAuthor = finder.castView(view, R.id.tv_author_download_item, "field 'tvAuthor'");
    view = finder.findRequiredView(source, R.id.ll_progressbar_download_item, "field 'llProgressBar'");
    target.llProgressBar = finder.castView(view, R.id.ll_progressbar_download_item, "field 'llProgressBar'");
    view = finder.findRequiredView(source, R.id.btn_download_item, "field 'btnDownload'");
    target.btnDownload = finder.castView(view, R.id.btn_download_item, "field 'btnDownload'");
    view = finder.findRequiredView(source, R.id.tv_progressbar_download_item, "field 'tvProgressBar'");
    target.tvProgressBar = finder.castView(view, R.id.tv_progressbar_download_item, "field 'tvProgressBar'");
    view = finder.findRequiredView(source, R.id.progressbar_download_item, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressbar_download_item, "field 'progressBar'");
  }

  /**
   * Clearing the fields drops the holder's references to the row views, so they can be released
   * while the holder remains.
   */
  @Override public void unbind(T target) {
    target.tvId = null;
    target.tvBookName = null;
    target.tvAuthor = null;
    target.llProgressBar = null;
    target.btnDownload = null;
    target.tvProgressBar = null;
    target.progressBar = null;
  }
}
