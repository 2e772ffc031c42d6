/*
 * Binds the four BookMarkActivity view fields to their layout views and clears them again. bind
 * looks up each id with findRequiredView, which fails when the id is absent, then casts the view
 * to the field's type. unbind sets every field back to null.
 */
package com.CallaVan.CallaVan.ui.activity.book;

import android.view.View;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class BookMarkActivity$$ViewBinder<T extends com.CallaVan.CallaVan.ui.activity.book.BookMarkActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_book_mark, "field 'rv'");
    target.rv = finder.castView(view, R.id.rv_book_mark, "field 'rv'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.tv_tine_mark, "field 'tvTine'");
    target.tvTine = finder.castView(view, R.id.tv_tine_mark, "field 'tvTine'");
  }

  /**
   * Only the fields are nulled; the views themselves are left untouched.
   */
  @Override public void unbind(T target) {
    target.rv = null;
    target.toolbar = null;
    target.toolbarTitle = null;
    target.tvTine = null;
  }
}
