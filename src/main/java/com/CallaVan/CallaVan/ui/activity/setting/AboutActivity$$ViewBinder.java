/*
 * Wires the About screen's layout to an AboutActivity. bind looks up each required view in source
 * by id and assigns the four view fields. It also attaches debounced click listeners that forward
 * to toUpdate, share and iconOnClick. unbind nulls only the field references; the click listeners
 * stay on their views.
 */
package com.CallaVan.CallaVan.ui.activity.setting;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.CallaVan.CallaVan.R;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent from source, so every
    // id bound here must exist in the layout for binding to succeed.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.txt_app_version_name, "field 'txt_version_name'");
    target.txt_version_name = finder.castView(view, R.id.txt_app_version_name, "field 'txt_version_name'");
    view = finder.findRequiredView(source, R.id.img_cover_about, "field 'imgCover'");
    target.imgCover = finder.castView(view, R.id.img_cover_about, "field 'imgCover'");
    view = finder.findRequiredView(source, R.id.btn_update, "method 'toUpdate'");
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled, so a burst of taps on the update button reaches toUpdate once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.toUpdate();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_share, "method 'share'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.share();
      }
    });
    // The clicked view is cast to ImageView for iconOnClick, so img_app_icon must be an ImageView
    // in the layout.
    view = finder.findRequiredView(source, R.id.img_app_icon, "method 'iconOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.iconOnClick(
          finder.<ImageView>castParam(clicked, "doClick", 0, "iconOnClick", 0)
        );
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only views held in fields are released; the three click targets have no field and keep their
    // listeners.
    target.toolbar = null;
    target.toolbarTitle = null;
    target.txt_version_name = null;
    target.imgCover = null;
  }
}
