/*
 * Attaches RegisterActivity's annotated fields to views in a layout, wires two click handlers, and
 * clears those fields again later. bind finds each required view by id on the given source through
 * the Finder, casts it to the field's type and stores it on the target. The login text and the
 * enter button get click listeners that call goLogin and clickEnter. unbind nulls the seven view
 * fields.
 */
package com.CallaVan.CallaVan.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.CallaVan.CallaVan.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the description string when an id is missing from the source, so
   * every id listed here must exist in the layout that is bound; the string names the field or
   * method for that message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edt_username_register, "field 'edt_username'");
    target.edt_username = finder.castView(view, R.id.edt_username_register, "field 'edt_username'");
    view = finder.findRequiredView(source, R.id.edt_password_register, "field 'edt_password'");
    target.edt_password = finder.castView(view, R.id.edt_password_register, "field 'edt_password'");
    view = finder.findRequiredView(source, R.id.edt_reenter_password_register, "field 'edt_reenter_password'");
    target.edt_reenter_password = finder.castView(view, R.id.edt_reenter_password_register, "field 'edt_reenter_password'");
    view = finder.findRequiredView(source, R.id.edt_nickname_register, "field 'edt_nickname'");
    target.edt_nickname = finder.castView(view, R.id.edt_nickname_register, "field 'edt_nickname'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.txt_login_register, "field 'login' and method 'goLogin'");
    target.login = finder.castView(view, R.id.txt_login_register, "field 'login'");
    // DebouncingOnClickListener collapses rapid repeated taps into a single doClick, so goLogin
    // cannot run twice from one burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.goLogin();
      }
    });
    // The enter button is looked up only to attach its listener; no field keeps a reference to it.
    view = finder.findRequiredView(source, R.id.btn_enter_register, "method 'clickEnter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.clickEnter();
      }
    });
  }

  /**
   * Only the fields are cleared here; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.edt_username = null;
    target.edt_password = null;
    target.edt_reenter_password = null;
    target.edt_nickname = null;
    target.toolbar = null;
    target.toolbarTitle = null;
    target.login = null;
  }
}
