/*
 * Wires a UserActivity to its inflated layout. bind looks up each view by resource id, stores
 * eleven of them in the activity's fields, and attaches click listeners that call eight of its
 * handler methods; unbind clears those fields again. Every lookup goes through findRequiredView,
 * so a layout that lacks any of these ids fails during bind rather than at first use. The activity
 * must already have its content view set, because source is searched for the ids. The fields are
 * assigned directly, which works because they are package-private and this class shares their
 * package.
 */
package com.CallaVan.CallaVan.ui.activity.user;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.CallaVan.CallaVan.R;

public class UserActivity$$ViewBinder<T extends UserActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, and each listener below attaches to whatever view
        // it holds at that moment. Moving a lookup away from its setOnClickListener call would
        // hang a handler on the wrong view.
        View view;
        view = finder.findRequiredView(source, R.id.txt_sex_user, "field 'tvSex'");
        target.tvSex = finder.castView(view, R.id.txt_sex_user, "field 'tvSex'");
        view = finder.findRequiredView(source, R.id.txt_nickname_user, "field 'tvNickname'");
        target.tvNickname = finder.castView(view, R.id.txt_nickname_user, "field 'tvNickname'");
        view = finder.findRequiredView(source, R.id.img_avatar_user, "field 'img_avatar' and method 'uploadAvatar'");
        target.img_avatar = finder.castView(view, R.id.img_avatar_user, "field 'img_avatar'");
        // DebouncingOnClickListener ignores rapid repeated taps, so a fast double tap opens the
        // upload screen once instead of twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.uploadAvatar();
            }
        });
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
        target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
        view = finder.findRequiredView(source, R.id.txt_phone_user, "field 'tvPhone'");
        target.tvPhone = finder.castView(view, R.id.txt_phone_user, "field 'tvPhone'");
        view = finder.findRequiredView(source, R.id.txt_pwd_user, "field 'tvPWD'");
        target.tvPWD = finder.castView(view, R.id.txt_pwd_user, "field 'tvPWD'");
        view = finder.findRequiredView(source, R.id.btn_bind_phone_user, "field 'btnBindPhone' and method 'bindingPhone'");
        target.btnBindPhone = finder.castView(view, R.id.btn_bind_phone_user, "field 'btnBindPhone'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.bindingPhone();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_bind_wechat_user, "field 'btnBindWechat' and method 'bindingWechat'");
        target.btnBindWechat = finder.castView(view, R.id.btn_bind_wechat_user, "field 'btnBindWechat'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.bindingWechat();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_bind_qq_user, "field 'btnBindQQ' and method 'bindingQQ'");
        target.btnBindQQ = finder.castView(view, R.id.btn_bind_qq_user, "field 'btnBindQQ'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.bindingQQ();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_bind_sina_user, "field 'btnBindSina' and method 'bindingSina'");
        target.btnBindSina = finder.castView(view, R.id.btn_bind_sina_user, "field 'btnBindSina'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.bindingSina();
            }
        });
        // These three rows get a click handler only. No field holds them, which is why unbind has
        // nothing to clear for them.
        view = finder.findRequiredView(source, R.id.rl_sex_user, "method 'updateSex'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.updateSex();
            }
        });
        view = finder.findRequiredView(source, R.id.rl_nickname_user, "method 'updateNickname'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.updateNickname();
            }
        });
        view = finder.findRequiredView(source, R.id.rl_pwd_user, "method 'updatePwd'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.updatePwd();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.tvSex = null;
        target.tvNickname = null;
        target.img_avatar = null;
        target.toolbar = null;
        target.toolbarTitle = null;
        target.tvPhone = null;
        target.tvPWD = null;
        target.btnBindPhone = null;
        target.btnBindWechat = null;
        target.btnBindQQ = null;
        target.btnBindSina = null;
    }
}
