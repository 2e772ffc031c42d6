/*
 * Binds a DownloadActivity to its layout. bind finds each required view by id, casts it into the
 * matching field, and hooks the two tab rows to llMusicOnClick and llBookDownload through
 * debounced click listeners. The music row and the book row are each both a field and a click
 * target, so one lookup serves both uses. unbind clears all eight view fields but leaves the row
 * listeners attached.
 */
package com.CallaVan.CallaVan.ui.activity.setting;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.CallaVan.CallaVan.R;

public class DownloadActivity$$ViewBinder<T extends DownloadActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    // The description names both the field and the method, so an error for a missing
    // rl_music_download id reports both uses of the view.
    view = finder.findRequiredView(source, R.id.rl_music_download, "field 'rlMusic' and method 'llMusicOnClick'");
    target.rlMusic = finder.castView(view, R.id.rl_music_download, "field 'rlMusic'");
    // Set on the same view just stored in rlMusic. Debouncing drops a tap that lands while the
    // previous one is still being handled, so one burst of taps makes one fragment transaction.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.llMusicOnClick();
      }
    });
    // Same pattern as the music row: one lookup both fills rlBook and routes its clicks to
    // llBookDownload.
    view = finder.findRequiredView(source, R.id.rl_book_download, "field 'rlBook' and method 'llBookDownload'");
    target.rlBook = finder.castView(view, R.id.rl_book_download, "field 'rlBook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.llBookDownload();
      }
    });
    view = finder.findRequiredView(source, R.id.txt_book_download, "field 'tvBook'");
    target.tvBook = finder.castView(view, R.id.txt_book_download, "field 'tvBook'");
    view = finder.findRequiredView(source, R.id.txt_music_download, "field 'tvMusic'");
    target.tvMusic = finder.castView(view, R.id.txt_music_download, "field 'tvMusic'");
    view = finder.findRequiredView(source, R.id.img_music_download, "field 'imgMusic'");
    target.imgMusic = finder.castView(view, R.id.img_music_download, "field 'imgMusic'");
    view = finder.findRequiredView(source, R.id.img_book_download, "field 'imgBook'");
    target.imgBook = finder.castView(view, R.id.img_book_download, "field 'imgBook'");
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.toolbarTitle = null;
    target.rlMusic = null;
    target.rlBook = null;
    target.tvBook = null;
    target.tvMusic = null;
    target.imgMusic = null;
    target.imgBook = null;
  }
}
