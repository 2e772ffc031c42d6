/*
 * Binds a FeedbackActivity to its layout. bind looks up each required view, casts it into its
 * field, forwards text changes in edt_feedback to onTextChanged and forwards clicks on
 * btn_enter_feedback to enter. Only onTextChanged of the TextWatcher forwards anything; its before
 * and after hooks are empty. unbind nulls all seven view fields but leaves the text watcher and
 * the click listener attached.
 */
package com.CallaVan.CallaVan.ui.activity.setting;

import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.CallaVan.CallaVan.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.rb_product_recommendation, "field 'rbProductRecommendation'");
    target.rbProductRecommendation = finder.castView(view, R.id.rb_product_recommendation, "field 'rbProductRecommendation'");
    view = finder.findRequiredView(source, R.id.rb_program_error, "field 'rbProgramError'");
    target.rbProgramError = finder.castView(view, R.id.rb_program_error, "field 'rbProgramError'");
    view = finder.findRequiredView(source, R.id.txt_edit_count_feedback, "field 'txtCount'");
    target.txtCount = finder.castView(view, R.id.txt_edit_count_feedback, "field 'txtCount'");
    view = finder.findRequiredView(source, R.id.edt_phone_feedback, "field 'edtPhone'");
    target.edtPhone = finder.castView(view, R.id.edt_phone_feedback, "field 'edtPhone'");
    // One lookup serves both uses: the view fills edtFeedback and also receives the text watcher
    // below.
    view = finder.findRequiredView(source, R.id.edt_feedback, "field 'edtFeedback' and method 'onTextChanged'");
    target.edtFeedback = finder.castView(view, R.id.edt_feedback, "field 'edtFeedback'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onTextChanged(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    });
    // btn_enter_feedback has no field; it is looked up only to attach the debounced click listener
    // that calls enter.
    view = finder.findRequiredView(source, R.id.btn_enter_feedback, "method 'enter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.enter();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.toolbarTitle = null;
    target.rbProductRecommendation = null;
    target.rbProgramError = null;
    target.txtCount = null;
    target.edtPhone = null;
    target.edtFeedback = null;
  }
}
