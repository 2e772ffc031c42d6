/*
 * Binds BookPicActivity's toolbar, title, image and text fields and wires the save button to
 * savePic. Each view is required, so a missing id fails during bind rather than later.
 */
package com.CallaVan.CallaVan.ui.activity.book;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.CallaVan.CallaVan.R;

public class BookPicActivity$$ViewBinder<T extends com.CallaVan.CallaVan.ui.activity.book.BookPicActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.img_book_pic, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.img_book_pic, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.tv_book_pic, "field 'textView'");
    target.textView = finder.castView(view, R.id.tv_book_pic, "field 'textView'");
    view = finder.findRequiredView(source, R.id.btn_book_pic, "method 'savePic'");
    // DebouncingOnClickListener drops clicks that come too close after a previous one, which
    // limits repeated downloads from fast taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.savePic();
      }
    });
  }

  /**
   * The click listener stays on the button; only the four fields are cleared.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.toolbarTitle = null;
    target.imageView = null;
    target.textView = null;
  }
}
