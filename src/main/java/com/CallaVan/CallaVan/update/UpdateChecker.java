/*
 * Checks a server for a newer app build and, if one is offered, asks the user, then downloads and
 * opens the installer. checkUpdate fetches the version text on a background thread and posts it to
 * the main thread. There onVersionInfo parses it, compares version codes and shows the prompt.
 * Accepting calls download, which saves the file through AppHelper.saveStream on another thread
 * while a main-thread Handler moves the progress bar. Worker threads only hand results back by
 * posting to a main-looper Handler.
 */
package com.CallaVan.CallaVan.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.CallaVan.CallaVan.net.UrlFetcher;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.util.Constants;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 检查APP版本更新：读取服务器的版本信息，有新版本时提示并下载安装包
 */
public class UpdateChecker {

    /**
     * @param activity 显示对话框的页面
     * @param url      版本信息地址
     * @param manually 手动检查时，已是最新版本或检查失败也给出提示
     */
    public static void checkUpdate(final Activity activity, final String url, final boolean manually) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network I/O stays off the main thread; whatever text comes back, empty or
                // unparseable, goes to onVersionInfo unchanged.
                final String text = new UrlFetcher().fetchText(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fetch may finish after the user has left the page, so a finishing
                        // Activity gets no dialog or toast.
                        if (!activity.isFinishing()) {
                            onVersionInfo(activity, text, manually);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Any exception from parsing the text or reading the installed versionCode counts as a failed
     * check, and only a manual check reports it.
     */
    private static void onVersionInfo(final Activity activity, String text, boolean manually) {
        JSONObject info;
        int versionCode;
        try {
            info = new JSONObject(text);
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            if (manually) {
                Toast.makeText(activity, "检查更新失败", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // A missing KEY_VERSION_CODE reads as 0 and so counts as up to date. Example: server 12
        // and installed 11 shows the prompt; server 11 or 10 stops here.
        if (info.optInt(Constants.KEY_VERSION_CODE) <= versionCode) {
            if (manually) {
                Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        final String fileUrl = info.optString(Constants.KEY_URL);
        boolean isNecessary = info.optBoolean(Constants.KEY_IS_NECESSARY);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("发现新版本");
        builder.setMessage(info.optString(Constants.KEY_UPDATE_MESSAGE));
        // For a required update the dialog ignores back and outside touches and gets no negative
        // button, so updating is the only way out.
        builder.setCancelable(!isNecessary);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                download(activity, fileUrl);
            }
        });
        if (!isNecessary) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.create().show();
    }

    private static void download(final Activity activity, final String fileUrl) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Only the size and progress codes move the bar; success or failure codes fall through,
        // because the posted Runnable below decides the outcome from the returned path.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case AppHelper.CODE_DOWNLOAD_SIZE://文件总大小
                        progressDialog.setMax(msg.arg1);
                        break;
                    case AppHelper.CODE_DOWNLOAD_PROGRESS://已下载大小
                        progressDialog.setProgress(msg.arg1);
                        break;
                }
            }
        };
        // 文件名和扩展名取自下载地址，如 .../CallaVan.apk
        String name = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
        // Text after the last dot is the extension and the rest is the base name, so "a.b.apk"
        // gives "a.b" and "apk". A name with no dot stays whole and gets "apk".
        final String fileName = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        final String extensionName = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "apk";
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = null;
                try {
                    // The same handler goes to the stream opener and the saver so their messages
                    // reach the bar. An IOException leaves path null, which counts as a failed
                    // download.
                    path = AppHelper.saveStream(handler, fileName, extensionName,
                            new UrlFetcher().openStream(handler, fileUrl));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String downloadPath = path;
                // This Runnable is queued after the saver's progress messages on the same looper,
                // so the bar gets those updates before it is dismissed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (downloadPath == null) {
                            Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Hands the saved file to the package installer through a file Uri.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(downloadPath)),
                                "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                });
            }
        }).start();
    }
}
