// Stand-in for the UMeng analytics SDK (not served by any registry): it sends nothing and only
// writes each page and session event to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "session resume: " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "session pause: " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start: " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end: " + page);
    }
}
