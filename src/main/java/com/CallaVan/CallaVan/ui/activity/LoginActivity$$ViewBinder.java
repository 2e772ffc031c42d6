/*
 * Wires a LoginActivity to its inflated layout. bind looks up each view by resource id through the
 * Finder and casts it into the activity's fields. It also attaches debounced click listeners that
 * forward to the activity's handler methods, and unbind clears the fields again. bind must run
 * after the layout is set, because findRequiredView fails when an id is absent.
 */
package com.CallaVan.CallaVan.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.CallaVan.CallaVan.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup passes a description that names the field or method, for the error Finder
        // reports when the view is missing or has the wrong type.
        target.edt_username = finder.castView(finder.findRequiredView(source, R.id.edt_username_login, "field 'edt_username'"), R.id.edt_username_login, "field 'edt_username'");
        target.edt_password = finder.castView(finder.findRequiredView(source, R.id.edt_password_login, "field 'edt_password'"), R.id.edt_password_login, "field 'edt_password'");
        target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        target.toolbarTitle = finder.castView(finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'"), R.id.toolbar_title, "field 'toolbarTitle'");
        // One lookup serves both the txtRegister field and its click handler, so the description
        // names both.
        View view = finder.findRequiredView(source, R.id.txt_register_login, "field 'txtRegister' and method 'clickRegister'");
        target.txtRegister = finder.castView(view, R.id.txt_register_login, "field 'txtRegister'");
        // DebouncingOnClickListener ignores taps that arrive too soon after the previous one, so a
        // quick double tap calls clickRegister once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.clickRegister();
            }
        });
        // The three social buttons and the login button are bound only as click targets and no
        // field holds them, so unbind has nothing to clear for them.
        view = finder.findRequiredView(source, R.id.imgBtn_qq_login, "method 'loginQQ'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.loginQQ();
            }
        });
        view = finder.findRequiredView(source, R.id.imgBtn_wechat_login, "method 'loginWechat'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.loginWechat();
            }
        });
        view = finder.findRequiredView(source, R.id.imgBtn_sina_login, "method 'loginSina'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.loginSina();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_login_login, "method 'clickLogin'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.clickLogin();
            }
        });
    }

    /**
     * Only the field references are cleared; the click listeners set in bind stay attached to
     * their views.
     */
    public void unbind(T target) {
        target.edt_username = null;
        target.edt_password = null;
        target.toolbar = null;
        target.toolbarTitle = null;
        target.txtRegister = null;
    }
}
