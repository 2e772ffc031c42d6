/*
 * Shows the app's version, a share popup and an update check on the About screen. onCreate binds
 * the views, fills the version text from PackageManager and builds the share popup. The popup's
 * dismissal hides imgCover, and share shows imgCover before the popup, so the cover is visible
 * only while the popup is open. iconOnClick counts taps on the app icon and plays a short
 * up-and-back bounce once enough taps pile up.
 */
package com.CallaVan.CallaVan.ui.activity.setting;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.ui.activity.base.BaseActivity;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.widget.SharePopupWindow;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;

    @Bind(R.id.txt_app_version_name)
    TextView txt_version_name;


    @Bind(R.id.img_cover_about)
    ImageView imgCover;

    private SharePopupWindow sharePopup;

    /**
     * Taps counted since the last bounce; set back to 0 each time the bounce plays.
     */
    private int iconClickCount = 0;


    @OnClick(R.id.btn_update)
    public void toUpdate() {
        AppHelper.checkUpdate(this, true);
    }

    @OnClick(R.id.btn_share)
    void share() {
        // imgCover is made visible before the popup opens, and the dismiss listener set in
        // onCreate hides it again, tying its visibility to the popup.
        imgCover.setVisibility(View.VISIBLE);
        sharePopup.showAtLocation(imgCover, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @OnClick(R.id.img_app_icon)
    public void iconOnClick(final ImageView icon) {
        // Taps 1 to 11 only raise the count, from 0 to 11. The 12th tap finds 11, which is above
        // 10, so it resets the count to 0 and plays the bounce.
        if (iconClickCount <= 10) {
            iconClickCount++;
            return;
        }
        iconClickCount = 0;
        // First leg moves the icon from its place to 200 px up (ABSOLUTE values are pixels) over
        // 200 ms. fillAfter holds it there until the return leg starts.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -200);
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Return leg runs from -200 back to 0 over 300 ms and is started only once the
                // upward move has ended.
                TranslateAnimation translateAnimation1 = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -200, Animation.ABSOLUTE, 0);
                translateAnimation1.setDuration(300);
                translateAnimation1.setFillAfter(true);
                icon.startAnimation(translateAnimation1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        icon.startAnimation(translateAnimation);


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            // The version is read by this fixed package name, so the text shows this app's
            // versionName. Any lookup failure is swallowed and leaves the text as the layout set
            // it.
            PackageInfo pi = getPackageManager().getPackageInfo("com.CallaVan.CallaVan", 0);
            txt_version_name.setText(pi.versionName);
        } catch (Exception e) {

        }


        // Clears both the toolbar title and the activity title so that only toolbarTitle shows
        // text.
        toolbar.setTitle("");
        setTitle("");
        toolbarTitle.setText("关于我们");

        //分享
        sharePopup = new SharePopupWindow(this, "分享九霄志APP", "我发现一个很棒的APP，九霄志。", "http://sj.qq.com/myapp/detail.htm?apkName=com.CallaVan.CallaVan");
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgCover.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the up arrow enabled in onCreate and acts as back; the call still falls through
        // to super and returns its result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
