// Stand-in for the UMeng social share SDK (not served by any registry). No outside app is asked:
// share() logs what was shared (tag ShareAction) and reports success on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {
    private static final String TAG = "ShareAction";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String title;
    private String text;
    private String targetUrl;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * A share without a platform goes nowhere: it is not logged and reports an error.
     */
    public void share() {
        final boolean sent = platform != null;
        if (sent) {
            Log.i(TAG, "shared to " + platform + " from " + activity.getClass().getSimpleName()
                    + ": " + title + " / " + text + " / " + targetUrl);
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sent) {
                    callback.onResult(platform);
                } else {
                    callback.onError(null, new IllegalStateException("no share platform set"));
                }
            }
        });
    }
}
