/*
 * A full-width popup with one equal-width button per entry of AppHelper.SHARE_PLATFORMS and a
 * separate cancel button, all built in the constructor. Each platform button keeps its SHARE_MEDIA
 * in its view tag. The class's onClick reads that tag and starts a ShareAction with the title,
 * text and url stored at construction. It then dismisses the popup at once, and shareListener
 * later reports the outcome as a toast on the activity.
 */
package com.CallaVan.CallaVan.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.util.AppHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享弹窗：列出AppHelper.SHARE_PLATFORMS中的平台，点击后把标题、内容和链接交给分享SDK
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Context for the created buttons, the ShareAction and the result toasts; it outlives the
     * popup because the toasts may come after dismiss.
     */
    private Activity activity;
    private String title;
    private String text;
    private String url;

    public SharePopupWindow(Activity activity, String title, String text, String url) {
        // Width MATCH_PARENT and height WRAP_CONTENT let the layout set the height; the last
        // argument makes the popup focusable so it can take key input.
        super(LayoutInflater.from(activity).inflate(R.layout.pop_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.url = url;
        // 有背景时点击窗口外才会关闭
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        LinearLayout platforms = (LinearLayout) getContentView().findViewById(R.id.ll_platform_share);
        // Buttons are added in array order; an empty SHARE_PLATFORMS leaves the row empty and only
        // cancel works.
        for (SHARE_MEDIA platform : AppHelper.SHARE_PLATFORMS) {
            Button button = new Button(activity);
            button.setText(getPlatformName(platform));
            // The tag is how the shared onClick learns which platform was tapped, since one
            // listener serves every platform button.
            button.setTag(platform);
            button.setOnClickListener(this);
            // Width 0 with weight 1 splits the row evenly, e.g. five platforms each get a fifth.
            platforms.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        getContentView().findViewById(R.id.btn_cancel_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The cast holds only because the cancel button has its own listener, so every view
        // reaching this method carries a SHARE_MEDIA tag.
        new ShareAction(activity)
                .setPlatform((SHARE_MEDIA) v.getTag())
                .withTitle(title)
                .withText(text)
                .withTargetUrl(url)
                .setCallback(shareListener)
                .share();
        // The popup closes as soon as sharing starts; the toasts use the activity, so they still
        // show after dismiss.
        dismiss();
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Maps the listed constants to Chinese labels; any other platform falls back to its
     * toString().
     */
    private static String getPlatformName(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "朋友圈";
            case SINA:
                return "微博";
            case QQ:
                return "QQ";
            case QZONE:
                return "QQ空间";
            default:
                return platform.toString();
        }
    }
}
