/*
 * ButterKnife binder that connects VerificationCodeActivity's annotated fields and click handlers
 * to the views of its inflated layout. bind looks up each id in the given source, casts it into
 * the matching field and attaches debounced listeners that call sentCodeOnclick and submitOnclick.
 * unbind clears the stored fields afterwards.
 */
package com.CallaVan.CallaVan.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.CallaVan.CallaVan.R;

public class VerificationCodeActivity$$ViewBinder<T extends VerificationCodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // so every view here must exist; castView then assigns it as the declared field type.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.edt_phone_code, "field 'edtPhone'");
    target.edtPhone = finder.castView(view, R.id.edt_phone_code, "field 'edtPhone'");
    view = finder.findRequiredView(source, R.id.edt_verification_code, "field 'edtVerificationCode'");
    target.edtVerificationCode = finder.castView(view, R.id.edt_verification_code, "field 'edtVerificationCode'");
    // The send button is both stored and clicked, so one lookup serves the field and the listener.
    view = finder.findRequiredView(source, R.id.btn_sent_code, "field 'btnSentVerificationCode' and method 'sentCodeOnclick'");
    target.btnSentVerificationCode = finder.castView(view, R.id.btn_sent_code, "field 'btnSentVerificationCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.sentCodeOnclick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_tips_code, "field 'tvTips'");
    target.tvTips = finder.castView(view, R.id.tv_tips_code, "field 'tvTips'");
    view = finder.findRequiredView(source, R.id.tv_phone_code, "field 'tvPhone'");
    target.tvPhone = finder.castView(view, R.id.tv_phone_code, "field 'tvPhone'");
    // The submit button is only clicked and never stored, which is why unbind has no field to
    // clear for it.
    view = finder.findRequiredView(source, R.id.btn_submit_code, "method 'submitOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.submitOnclick();
      }
    });
  }

  /**
   * Only the fields are nulled; the click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.toolbarTitle = null;
    target.edtPhone = null;
    target.edtVerificationCode = null;
    target.btnSentVerificationCode = null;
    target.tvTips = null;
    target.tvPhone = null;
  }
}
