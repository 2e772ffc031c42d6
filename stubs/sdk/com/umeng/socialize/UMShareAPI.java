// Stand-in for the UMeng social sign-in SDK (not served by any registry). No outside app is asked:
// doOauthVerify grants the sign-in at once and answers with a token made from the platform and
// this device, so the app goes on to its own server calls with it.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final String TAG = "UMShareAPI";
    private static final int ACTION_AUTHORIZE = 0;
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * Answers on the main thread, after the caller's click handler has returned: onComplete with
     * "access_token" (and "openid" for WEIXIN), or onError when no token can be made.
     */
    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null) {
            device = Build.FINGERPRINT;
        }
        final Map<String, String> data = new HashMap<>();
        Throwable failure = null;
        try {
            String account = platform.name() + ":" + device + ":" + activity.getPackageName();
            data.put("access_token", sha256(account));
            if (platform == SHARE_MEDIA.WEIXIN) {
                data.put("openid", sha256("openid:" + account));
            }
        } catch (NoSuchAlgorithmException e) {
            failure = e;
        }
        final Throwable error = failure;
        Log.d(TAG, "authorize " + platform + (error == null ? ": granted" : ": failed"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onComplete(platform, ACTION_AUTHORIZE, data);
                } else {
                    listener.onError(platform, ACTION_AUTHORIZE, error);
                }
            }
        });
    }

    /**
     * No outside app is started, so no result comes back through here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static String sha256(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
