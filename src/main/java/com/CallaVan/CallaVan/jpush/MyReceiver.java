/*
 * Logs every broadcast the JPush SDK delivers and, when the user taps a notification, opens the
 * screen its payload points to. onReceive dispatches on the intent action. All actions are only
 * logged, except the opened-notification action: it reads "type" and "id" from the JSON extra and
 * starts the article, book or album detail activity with that id. bundleToString turns the extras
 * into readable log text first, for every action.
 */
package com.CallaVan.CallaVan.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.CallaVan.CallaVan.ui.activity.ArticleDetailActivity;
import com.CallaVan.CallaVan.ui.activity.book.BookDetailActivity;
import com.CallaVan.CallaVan.ui.activity.music.AlbumDetailActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * One tag for every log line, so all receiver output can be filtered together.
	 */
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception, including a missing bundle or bad JSON, is logged so a bad push never
		// crashes the receiver.
		try {
			Bundle bundle = intent.getExtras();
			// The extras are dumped before dispatch, so they show up in the log even for unhandled
			// actions.
			Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
				String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
				Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");

				// Bundle.getInt yields 0 when the key is absent, so a missing id logs as 0.
				int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
				Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

				// The extra is a JSON string; getString throws JSONException when "type" or "id"
				// is absent, which skips navigation and lands in the outer catch. Example:
				// {"type":"book","id":"42"} opens BookDetailActivity with extra "id" = "42".
				JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));

				String type = json.getString("type");
				String id = json.getString("id");
				// 判断推送类型
				switch (type) {
					case "article":
						Intent intent1 = new Intent(context, ArticleDetailActivity.class);
						intent1.putExtra("id", id);
						// The receiver's context is not an Activity, so Android requires
						// FLAG_ACTIVITY_NEW_TASK to start an activity from it.
						context.startActivity(intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						break;
					case "book":
						Intent intent2 = new Intent(context, BookDetailActivity.class);
						intent2.putExtra("id", id);
						context.startActivity(intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						break;
					case "album":
						Intent intent3 = new Intent(context, AlbumDetailActivity.class);
						intent3.putExtra("id", id);
						context.startActivity(intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						break;
				}
			} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
				Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

			} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
				// This value comes from the intent itself, not the bundle, and defaults to false
				// when absent.
				boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
				Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);

			} else {
				Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e){
			Log.e(TAG, "[MyReceiver] onReceive failed", e);
		}

	}

	// 将所有的 intent extra 数据拼成字符串
	private static String bundleToString(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// TextUtils.isEmpty is true for both null and "", so neither reaches the JSON
				// parser.
				if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						// Example: an extra of {"type":"book"} adds the line "key:<extra key>,
						// value: [type - book]".
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}
