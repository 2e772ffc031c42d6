/*
 * Wires MyFragment to its layout. Each of the seven view fields is looked up by id and cast into
 * the target, and six clickable views get listeners that call the target's handler methods. bind
 * must run before any of those fields are read, and findRequiredView throws if a listed id is
 * absent from the layout. unbind nulls the fields so the fragment stops holding its old views.
 */
package com.CallaVan.CallaVan.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.CallaVan.CallaVan.R;

public class MyFragment$$ViewBinder<T extends MyFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * source is whatever the Finder searches, such as a view or an activity. The quoted text names
     * the field or method and is used in the error message when the view cannot be found.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.img_avatar_my, "field 'imgAvatar'");
        target.imgAvatar = finder.castView(view, R.id.img_avatar_my, "field 'imgAvatar'");
        view = finder.findRequiredView(source, R.id.txt_nickname_my, "field 'tvNickName'");
        target.tvNickName = finder.castView(view, R.id.txt_nickname_my, "field 'tvNickName'");
        view = finder.findRequiredView(source, R.id.rl_user_my, "field 'rlUser'");
        target.rlUser = finder.castView(view, R.id.rl_user_my, "field 'rlUser'");
        view = finder.findRequiredView(source, R.id.txt_coin_my, "field 'txtCoin'");
        target.txtCoin = finder.castView(view, R.id.txt_coin_my, "field 'txtCoin'");
        view = finder.findRequiredView(source, R.id.txt_integral_my, "field 'txtIntegral'");
        target.txtIntegral = finder.castView(view, R.id.txt_integral_my, "field 'txtIntegral'");
        view = finder.findRequiredView(source, R.id.txt_remind_my, "field 'txtRemind'");
        target.txtRemind = finder.castView(view, R.id.txt_remind_my, "field 'txtRemind'");
        // The logout button both fills a field and gets a click handler, so one lookup serves
        // both.
        view = finder.findRequiredView(source, R.id.btn_logout_my, "field 'btnLogout' and method 'logout'");
        target.btnLogout = finder.castView(view, R.id.btn_logout_my, "field 'btnLogout'");
        // DebouncingOnClickListener ignores clicks that arrive before its re-enable has been
        // posted back to the main thread, so a fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.logout();
            }
        });
        // These rows have no field, only a listener, which is why unbind has nothing to clear for
        // them.
        view = finder.findRequiredView(source, R.id.rl_setting_my, "method 'toSettingActivity'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.toSettingActivity();
            }
        });
        view = finder.findRequiredView(source, R.id.rl_about_my, "method 'toAboutActivity'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.toAboutActivity();
            }
        });
        view = finder.findRequiredView(source, R.id.rl_pay_my, "method 'toPayActivity'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.toPayActivity();
            }
        });
        view = finder.findRequiredView(source, R.id.rl_download_my, "method 'toDownloadActivity'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.toDownloadActivity();
            }
        });
        view = finder.findRequiredView(source, R.id.rl_feedback_my, "method 'toFeedbackActivity'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.toFeedbackActivity();
            }
        });
    }

    /**
     * Only the fields are cleared; the click listeners attached in bind stay on the views until
     * the views themselves are released.
     */
    @Override public void unbind(T target) {
        target.imgAvatar = null;
        target.tvNickName = null;
        target.rlUser = null;
        target.txtCoin = null;
        target.txtIntegral = null;
        target.txtRemind = null;
        target.btnLogout = null;
    }
}
