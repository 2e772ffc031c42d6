/*
 * Binds the cover screen's four view fields and wires the save button to savePic, then clears the
 * fields on unbind. Each lookup uses findRequiredView, which fails with the quoted description
 * when the view is missing, and castView converts the view to the field's type.
 */
package com.CallaVan.CallaVan.ui.activity.music;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.CallaVan.CallaVan.R;

public class AlbumPicActivity$$ViewBinder<T extends AlbumPicActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.toolbarTitle = finder.castView(finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'"), R.id.toolbar_title, "field 'toolbarTitle'");
    target.imageView = finder.castView(finder.findRequiredView(source, R.id.img_album_pic, "field 'imageView'"), R.id.img_album_pic, "field 'imageView'");
    target.textView = finder.castView(finder.findRequiredView(source, R.id.tv_album_pic, "field 'textView'"), R.id.tv_album_pic, "field 'textView'");
    View view;
    view = finder.findRequiredView(source, R.id.btn_album_pic, "method 'savePic'");
    // ButterKnife's debouncing listener drops a second click that arrives before the first has
    // been handled on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.savePic();
      }
    });
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.toolbarTitle = null;
    target.imageView = null;
    target.textView = null;
  }
}
