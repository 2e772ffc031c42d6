/*
 * Wires SettingActivity to its inflated layout: bind looks up five views and stores them in the
 * activity's fields, then gives four row views debounced click listeners that forward to the
 * activity's handler methods. unbind is the counterpart and clears only the five view fields, so
 * the click listeners stay attached to their views.
 */
package com.CallaVan.CallaVan.ui.activity.setting;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.CallaVan.CallaVan.R;

/**
 * Binds each field annotated in SettingActivity to its view and connects the four click handlers.
 * Every view is required, so a missing id fails at bind time rather than leaving a field null.
 */
public class SettingActivity$$ViewBinder<T extends com.CallaVan.CallaVan.ui.activity.setting.SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  @SuppressWarnings("ResourceType")
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each found view is cast into a field or given a
    // listener before the next lookup overwrites it.
    View view;
    // The description string appears only in the error ButterKnife raises when this id is absent,
    // naming the field that could not be bound.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.txt_picture_quality, "field 'txtPictureQuality'");
    target.txtPictureQuality = finder.castView(view, R.id.txt_picture_quality, "field 'txtPictureQuality'");
    view = finder.findRequiredView(source, R.id.txt_clean_cache, "field 'txtCleanCache'");
    target.txtCleanCache = finder.castView(view, R.id.txt_clean_cache, "field 'txtCleanCache'");
    view = finder.findRequiredView(source, R.id.txt_text_size, "field 'txtTextSize'");
    target.txtTextSize = finder.castView(view, R.id.txt_text_size, "field 'txtTextSize'");
    view = finder.findRequiredView(source, R.id.rl_account_security, "method 'accountSecurity'");
    // ButterKnife's debouncing listener drops a click that arrives before the previous one has
    // been handled, so a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accountSecurity();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_picture_quality, "method 'pictureQuality'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pictureQuality();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_text_size, "method 'textSize'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.textSize();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_clean_cache, "method 'cleanCache'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cleanCache();
      }
    });
  }

  /**
   * Releases the view references so they can be freed with the activity; handlers that read these
   * fields would find null after this runs.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.toolbarTitle = null;
    target.txtPictureQuality = null;
    target.txtCleanCache = null;
    target.txtTextSize = null;
  }
}
