/*
 * Binds SectionDetailActivity's view fields to views in the given source by resource id, and sends
 * clicks on four views to the activity's handler methods. Every lookup is required, so a layout
 * without any of these ids fails as soon as bind runs rather than at first use. Each click goes
 * through a DebouncingOnClickListener. unbind clears the same fields again.
 */
package com.CallaVan.CallaVan.ui.activity.book;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.CallaVan.CallaVan.R;

/**
 * The type bound T lets the fields and handler methods be reached directly. They are
 * package-private members of the activity in this same package.
 */
public class SectionDetailActivity$$ViewBinder<T extends SectionDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.ll_menu_button_section_detail, "field 'llMenuButton'");
    target.llMenuButton = finder.castView(view, R.id.ll_menu_button_section_detail, "field 'llMenuButton'");
    view = finder.findRequiredView(source, R.id.rl_toolbar_section_detail, "field 'rlToolbar'");
    target.rlToolbar = finder.castView(view, R.id.rl_toolbar_section_detail, "field 'rlToolbar'");
    view = finder.findRequiredView(source, R.id.ll_view_section_detial, "field 'llView'");
    target.llView = finder.castView(view, R.id.ll_view_section_detial, "field 'llView'");
    // One view serves both as a field and as a click target, so one lookup does both jobs. The
    // description string names both for the error message.
    view = finder.findRequiredView(source, R.id.btn_menu_section_detail, "field 'btnMenu' and method 'btnMenuOnClick'");
    target.btnMenu = finder.castView(view, R.id.btn_menu_section_detail, "field 'btnMenu'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {

          target.btnMenuOnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.img_picture_section_detail, "field 'imgPicture' and method 'imgPictureOnClick'");
    target.imgPicture = finder.castView(view, R.id.img_picture_section_detail, "field 'imgPicture'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {

          target.imgPictureOnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tv_tine_section, "field 'tvTine'");
    target.tvTine = finder.castView(view, R.id.tv_tine_section, "field 'tvTine'");
    // The previous and next buttons are looked up only to attach listeners. No field keeps a
    // reference to them, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.btn_previous_section_detail, "method 'btnPreviousOnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {

          target.btnPreviousOnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_next_section_detail, "method 'btnNextOnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {

          target.btnNextOnClick();
        }
      });
  }

  /**
   * Only the view fields are set to null here. The click listeners attached in bind stay on their
   * views, and nothing here removes them.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.llMenuButton = null;
    target.rlToolbar = null;
    target.llView = null;
    target.btnMenu = null;
    target.imgPicture = null;
    target.tvTine = null;
  }
}
