/*
 * Sets UpdatePasswordActivity's toolbar, title and two password fields from the layout, and clears
 * them on unbind. Each required lookup finds the view by id, casts it to the field's type and
 * assigns it.
 */
package com.CallaVan.CallaVan.ui.activity.user;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.CallaVan.CallaVan.R;

public class UpdatePasswordActivity$$ViewBinder<T extends UpdatePasswordActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * A missing id makes its findRequiredView fail with the quoted field name in the message,
     * before any later field is set.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
        target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
        view = finder.findRequiredView(source, R.id.edt_password_update_password, "field 'edtPassword'");
        target.edtPassword = finder.castView(view, R.id.edt_password_update_password, "field 'edtPassword'");
        view = finder.findRequiredView(source, R.id.edt_reenter_password_update_password, "field 'edtReenterPassword'");
        target.edtReenterPassword = finder.castView(view, R.id.edt_reenter_password_update_password, "field 'edtReenterPassword'");
    }

    /**
     * Nulling all four fields stops the activity from keeping references to its views after
     * unbinding.
     */
    @Override public void unbind(T target) {
        target.toolbar = null;
        target.toolbarTitle = null;
        target.edtPassword = null;
        target.edtReenterPassword = null;
    }
}
