/*
 * Connects the account-security layout to its activity. bind looks up each required view by id in
 * source through the finder, casts it, and stores it in the matching field of target. On the four
 * bind rows it also attaches a debounced click listener that calls the target's binding method for
 * that platform. unbind clears the same fifteen fields that bind fills, so the activity stops
 * referring to the views.
 */
package com.CallaVan.CallaVan.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.CallaVan.CallaVan.R;

public class AccountSecurityActivity$$ViewBinder<T extends AccountSecurityActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when the id is missing from source, and the description string names
   * the field (and method) in that error, so a layout without any one of these ids fails here
   * rather than later with a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each clickable row is looked up once: the same view is stored in the field and then given
    // its listener, so the field and the click target are the same object.
    view = finder.findRequiredView(source, R.id.btn_bind_phone_account, "field 'btnBindPhone' and method 'bindingPhone'");
    target.btnBindPhone = finder.castView(view, R.id.btn_bind_phone_account, "field 'btnBindPhone'");
    // DebouncingOnClickListener drops a click that comes in before the main thread has handled the
    // previous one, so a double tap starts only one binding flow.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        // target is final so the anonymous listener can capture it, and the click is passed
        // straight on to the activity's handler with no arguments.
        target.bindingPhone();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_bind_qq_account, "field 'btnBindQQ' and method 'bindingQQ'");
    target.btnBindQQ = finder.castView(view, R.id.btn_bind_qq_account, "field 'btnBindQQ'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.bindingQQ();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_bind_sina_account, "field 'btnBindSina' and method 'bindingSina'");
    target.btnBindSina = finder.castView(view, R.id.btn_bind_sina_account, "field 'btnBindSina'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.bindingSina();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_bind_wechat_account, "field 'btnBindWechat' and method 'bindingWechat'");
    target.btnBindWechat = finder.castView(view, R.id.btn_bind_wechat_account, "field 'btnBindWechat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.bindingWechat();
      }
    });
    // From here on the views are stored only as fields with no listeners, and the view variable is
    // reused for each lookup.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.txt_nickname_account, "field 'txtNickname'");
    target.txtNickname = finder.castView(view, R.id.txt_nickname_account, "field 'txtNickname'");
    view = finder.findRequiredView(source, R.id.txt_phone_account, "field 'txtPhone'");
    target.txtPhone = finder.castView(view, R.id.txt_phone_account, "field 'txtPhone'");
    view = finder.findRequiredView(source, R.id.txt_bind_phone_account, "field 'txtBindPhone'");
    target.txtBindPhone = finder.castView(view, R.id.txt_bind_phone_account, "field 'txtBindPhone'");
    view = finder.findRequiredView(source, R.id.img_bind_phone_account, "field 'imgBindPhone'");
    target.imgBindPhone = finder.castView(view, R.id.img_bind_phone_account, "field 'imgBindPhone'");
    view = finder.findRequiredView(source, R.id.img_bind_qq_account, "field 'imgBindQQ'");
    target.imgBindQQ = finder.castView(view, R.id.img_bind_qq_account, "field 'imgBindQQ'");
    view = finder.findRequiredView(source, R.id.txt_bind_qq_account, "field 'txtBindQQ'");
    target.txtBindQQ = finder.castView(view, R.id.txt_bind_qq_account, "field 'txtBindQQ'");
    view = finder.findRequiredView(source, R.id.img_bind_wechat_account, "field 'imgBindWechat'");
    target.imgBindWechat = finder.castView(view, R.id.img_bind_wechat_account, "field 'imgBindWechat'");
    view = finder.findRequiredView(source, R.id.txt_bind_wechat_account, "field 'txtBindWechat'");
    target.txtBindWechat = finder.castView(view, R.id.txt_bind_wechat_account, "field 'txtBindWechat'");
    view = finder.findRequiredView(source, R.id.img_bind_sina_account, "field 'imgBindSina'");
    target.imgBindSina = finder.castView(view, R.id.img_bind_sina_account, "field 'imgBindSina'");
    view = finder.findRequiredView(source, R.id.txt_bind_sina_account, "field 'txtBindSina'");
    target.txtBindSina = finder.castView(view, R.id.txt_bind_sina_account, "field 'txtBindSina'");
  }

  /**
   * Only the fields are nulled, and the click listeners set in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.btnBindPhone = null;
    target.btnBindQQ = null;
    target.btnBindSina = null;
    target.btnBindWechat = null;
    target.toolbar = null;
    target.txtNickname = null;
    target.txtPhone = null;
    target.txtBindPhone = null;
    target.imgBindPhone = null;
    target.imgBindQQ = null;
    target.txtBindQQ = null;
    target.imgBindWechat = null;
    target.txtBindWechat = null;
    target.imgBindSina = null;
    target.txtBindSina = null;
  }
}
