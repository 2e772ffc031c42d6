/*
 * Downloads book sections one queued task at a time. For each task it fetches the section detail
 * over HTTP, saves it locally with upload URLs rewritten to local file paths, then fetches the
 * section's images on a background thread, updating a progress notification along the way.
 * DownloadHandler drives everything through MSG_DOWNLOAD messages, and each one looks at the head
 * of downloadQueue: it starts the detail fetch once, refreshes the notification, or, once the head
 * reaches 100% or is cancelled, credits its book's progress, removes it and moves on. Callers bind
 * through LocalBinder and call addTask. The fetch callback, the image thread and the handler all
 * share the queue head, and onDestroy nulls the queue so late messages are ignored.
 */
package com.CallaVan.CallaVan.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.CallaVan.CallaVan.BaseApplication;
import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.DownloadBook;
import com.CallaVan.CallaVan.bean.Section;
import com.CallaVan.CallaVan.bean.SectionBlock;
import com.CallaVan.CallaVan.bean.SectionBody;
import com.CallaVan.CallaVan.bean.TaskBookInfo;
import com.CallaVan.CallaVan.util.AppHelper;
import com.CallaVan.CallaVan.ui.activity.setting.DownloadActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍下载服务
 */
public class BookDownloadService extends Service {

    private static final String TAG = "BookDownloadService";
    /**
     * Every notification here uses this one id, so each notify replaces the previous notification
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 0x1234;
    /**
     * Update broadcasts carry the removed task's "progress".
     */
    private static final String ACTION_UPDATE = "com.CallaVan.CallaVan.service.UPDATE"; // 下载进度更新
    /**
     * Sent with "success" when a run ends, and separately with "Id" when a single book reaches
     * 100.
     */
    private static final String ACTION_FINISHED = "com.CallaVan.CallaVan.service.FINISHED"; // 下载完成
    private static final int MSG_DOWNLOAD = 0;
    private static final int MSG_FINISHED = 1;
    private static final int MSG_FAILED = 2;

    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews remoteViews;

    private ArrayList<Section> sections = new ArrayList<>();
    private int sectionIndex = 0;
    /**
     * Index 0 is the task in progress. The queue is null before onCreate and after onDestroy,
     * which is how addTask and the handler detect a dead service.
     */
    private ArrayList<TaskBookInfo> downloadQueue = null;
    /**
     * True from startDownload until MSG_FINISHED or MSG_FAILED; it keeps addTask from starting a
     * second message chain while one is active.
     */
    private boolean isRunning = false;
    private LocalBinder binder = null; // 关联的内部Binder
    /**
     * Both broadcast flags start off and are only changed through setBroadcastFlags.
     */
    private boolean sendUpdateBroadcast = false;
    private boolean sendFinishedBroadcast = false;

    private SectionBody sectionBody = null;

    /**
     * Created during service construction, so the handler runs its messages on the main thread.
     */
    private DownloadHandler handler = new DownloadHandler(this);

    /**
     * Holds the service weakly so queued messages do not keep it alive; a message that finds the
     * service gone or destroyed (its queue nulled by onDestroy) is dropped.
     */
    private static class DownloadHandler extends Handler {
        WeakReference<BookDownloadService> serviceRef;

        DownloadHandler(BookDownloadService service){
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            BookDownloadService service = serviceRef.get();
            if (service == null || service.downloadQueue == null) {
                return;
            }
            switch (msg.what){
                // 开始下载响应
                case MSG_DOWNLOAD:

                    if (service.downloadQueue != null && service.downloadQueue.size() > 0) {
                        // Task status values as used here: 0 waiting, 1 downloading, 2 cancelled
                        // by cancelTaskById. A DownloadBook with status 3 is finished.
                        TaskBookInfo ti = service.downloadQueue.get(0);

                        // 当前项目下载结束或取消了
                        if (ti.getStatus() == 2 || ti.getProgress() >= 100) {
                            // 整本书下载结束，移除队列
                            Log.e(TAG, "ti.getProgress() >= 100");
                            // The stored book list is read, changed and written back only when a
                            // book matching the task's bookId is found.
                            ArrayList<DownloadBook> downloadBooks = AppHelper.getDownloadBooks();
                            // A cancelled section (status 2) adds nothing to its book's progress.
                            for (int i = 0; ti.getStatus() != 2 && i < downloadBooks.size(); i++) {
                                if (downloadBooks.get(i).getId().equals(service.downloadQueue.get(0).getBookId())) {
                                    // Each finished section adds the integer share
                                    // 100/sectionCount. With 3 sections that is 33, giving 33, 66
                                    // and then 99.
                                    downloadBooks.get(i).setProgressNum(downloadBooks.get(i).getProgressNum()+(100/downloadBooks.get(i).getSectionCount()));
                                    // If what remains is less than one more share, the book snaps
                                    // to 100. From 99 with 3 sections, (100-99)/3 = 0, so it
                                    // becomes 100 instead of staying at 99.
                                    if (((100 - downloadBooks.get(i).getProgressNum())/downloadBooks.get(i).getSectionCount()) == 0) {
                                        downloadBooks.get(i).setProgressNum(100);
                                    }
                                    if (downloadBooks.get(i).getProgressNum() == 100) {
                                        downloadBooks.get(i).setStatus(3);
                                        // 发送广播
                                        Intent intent = new Intent(ACTION_FINISHED);
                                        intent.putExtra("Id", downloadBooks.get(i).getId());
                                        service.sendBroadcast(intent);
                                    }
                                    Log.d(TAG, "mDownloadQueue.get(0).getProgress() = " + service.downloadQueue.get(0).getProgress());
                                    AppHelper.saveDownloadBooks(downloadBooks);
                                    break;
                                }
                            }



                            // The task is removed by object, then its final progress is broadcast:
                            // 100 when complete, or whatever it had reached when it was cancelled.
                            service.downloadQueue.remove(ti);
                            service.sendUpdateBroadcast(ti);

                            // This immediately posts the next pass, which either starts the next
                            // task or, with the queue empty, posts MSG_FINISHED.
                            Message nextMsg = service.handler.obtainMessage(MSG_DOWNLOAD);
                            service.handler.sendMessage(nextMsg);
                            return;
                        }

                        // Detail is fetched once, by the pass that finds the task at 0% and marks it
                        // as being downloaded (status 1); every other pass refreshes the progress
                        // notification without fetching again.
                        if (ti.getProgress() == 0 && ti.getStatus() != 1){
                            ti.setStatus(1);
                            // This path posts no further message itself; the detail callback and
                            // the image thread post the MSG_DOWNLOAD messages that keep the chain
                            // going.
                            service.fetchDetail(service.downloadQueue.get(0).getTaskId());
                        }

                        service.remoteViews.setImageViewResource(R.id.ivIcon_remote, R.mipmap.ic_launcher);
                        service.remoteViews.setTextViewText(R.id.tvName_remote, ti.getTaskName());
                        // The bar's maximum is 100, so task progress is used directly as a
                        // percentage.
                        service.remoteViews.setProgressBar(R.id.pbProgress_remote, 100, ti.getProgress(), false);
                        service.remoteViews.setTextViewText(R.id.tvProgress_remote, ti.getProgress() + "%");
                        service.notification.contentView = service.remoteViews;
                        service.notificationManager.notify(NOTIFICATION_ID, service.notification);
                        service.notification.flags = Notification.FLAG_ONGOING_EVENT;
                    } else {
                        // An empty queue ends the run.
                        Message finishMsg = service.handler.obtainMessage(MSG_FINISHED);
                        service.handler.sendMessage(finishMsg);
                        return;
                    }

                    break;
                // 下载完成
                case MSG_FINISHED:
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens
                    // DownloadActivity; the failure notification uses the same one.
                    PendingIntent finishedIntent = PendingIntent.getActivity(service, 0, new Intent(service, DownloadActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                    // A plain notification under the same id replaces the custom progress view.
                    // FLAG_AUTO_CANCEL dismisses it when tapped.
                    service.notification = new Notification.Builder(BaseApplication.getContext())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setWhen(System.currentTimeMillis())
                            .setContentText("文件已下载完毕")
                            .setContentTitle("下载完成")
                            .setContentIntent(finishedIntent)
                            .build();
                    service.notification.flags = Notification.FLAG_AUTO_CANCEL;
                    service.notificationManager.notify(NOTIFICATION_ID, service.notification);
                    service.sendFinishedBroadcast(true);
                    // Clearing isRunning lets the next addTask start a new run.
                    service.isRunning = false;
                    break;
                // 下载失败
                case MSG_FAILED:
                    service.notification.flags = Notification.FLAG_AUTO_CANCEL;
                    service.notification.contentView = null;
                    PendingIntent intent = PendingIntent.getActivity(service, 0, new Intent(service, DownloadActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                    service.notification = new Notification.Builder(BaseApplication.getContext())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setWhen(System.currentTimeMillis())
                            .setContentText("下载失败")
                            .setContentTitle("下载失败")
                            .setContentIntent(intent)
                            .build();

                    service.notificationManager.notify(NOTIFICATION_ID, service.notification);
                    service.sendFinishedBroadcast(false);
                    // The run ends: the failed head task waits again (status 0), so the next addTask
                    // starts a new run that fetches it anew.
                    if (service.downloadQueue.get(0).getStatus() == 1) {
                        service.downloadQueue.get(0).setStatus(0);
                    }
                    service.isRunning = false;
                    break;
                default: break;
            }
        }
    }

    /**
     * Service连接时的内部实现类(用于与外部Activity交互)
     */
    public class LocalBinder extends Binder {

        /**
         * 获得一个本类实例
         *
         * @return 本类实例
         */
        public BookDownloadService getService() {
            // Hands back the live service so a bound in-process caller can call addTask,
            // cancelTaskById and setBroadcastFlags directly.
            return BookDownloadService.this;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // Null after onDestroy.
        return binder;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        binder = new LocalBinder();
        // The queue exists only from here on, so addTask before onCreate or after onDestroy does
        // nothing.
        downloadQueue = new ArrayList<>();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // This placeholder gets the RemoteViews progress layout as its content view on the first
        // MSG_DOWNLOAD pass.
        notification = new Notification.Builder(BaseApplication.getContext())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setContentText("开始下载……")
                .setContentTitle("开始下载……")
                .build();

        // 远程视图
        remoteViews = new RemoteViews(getPackageName(), R.layout.remote_view_layout);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // Start intents are not handled; work arrives only through the binder.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Cancels pending detail requests tagged TAG. An image thread already started keeps
        // running, but the handler drops what it posts because the queue is now null.
        BaseApplication.getRequestQueue().cancelAll(TAG);
        binder = null;
        downloadQueue = null;
        notificationManager = null;
        notification = null;
        remoteViews = null;
        super.onDestroy();
    }

    /**
     * 外部设置是否向外部发送广播
     *
     * @param sendUpdateBroadcast
     * @param sendFinishedBroadcast
     */
    public void setBroadcastFlags(boolean sendUpdateBroadcast, boolean sendFinishedBroadcast) {
        this.sendFinishedBroadcast = sendFinishedBroadcast;
        this.sendUpdateBroadcast = sendUpdateBroadcast;
    }

    /**
     * 添加任务并开始下载
     *
     * @param ti
     */
    public void addTask(TaskBookInfo ti) {

        // After onDestroy the task is silently dropped.
        if (downloadQueue != null) {
            downloadQueue.add(ti);
            Log.d(TAG, "addTaskInQueue");
        }
        // While a run is active, the new task just waits; MSG_DOWNLOAD reaches it once the tasks
        // ahead of it are removed.
        if (!isRunning && downloadQueue != null) {
            startDownload();
        }
    }

    /**
     * 取消后台中的下载任务
     *
     * @param id
     */
    public void cancelTaskById(String id) {
        Log.d(TAG, "cancelTaskById id=" + id);
        // Only the first task whose bookId matches is affected per call, because of the break
        // below.
        for (int index = 0; index < downloadQueue.size(); index++) {
            TaskBookInfo ti = downloadQueue.get(index);
            if (ti.getBookId().equals(id)) {
                // 正在下载的任务只标记为取消，其余直接移出队列
                if (downloadQueue.get(index).getStatus() == 1) {
                    ti.setStatus(2);
                } else {
                    // Removes by position, not by object.
                    downloadQueue.remove(index);
                }
                break;
            }
        }
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        Log.d(TAG, "startDownload");
        // Repeats addTask's checks, so calling this during a run does nothing.
        if (!isRunning && downloadQueue != null && downloadQueue.size() > 0) {
            isRunning = true;
            Log.d(TAG, "isRunning = true");
            Message msg = handler.obtainMessage(MSG_DOWNLOAD);
            handler.sendMessage(msg);
        }
    }

    /**
     * 发送下载进行时的进度广播
     *
     * @param ti
     */
    private void sendUpdateBroadcast(TaskBookInfo ti) {
        if (sendUpdateBroadcast) {
            Intent intent = new Intent(ACTION_UPDATE);
            intent.putExtra("progress", ti.getProgress());
            sendBroadcast(intent);
        }
    }

    /**
     * 发送下载完成的广播
     */
    private void sendFinishedBroadcast(boolean lastTaskSuccess) {
        if (sendFinishedBroadcast) {
            Intent intent = new Intent(ACTION_FINISHED);
            intent.putExtra("success", lastTaskSuccess);
            sendBroadcast(intent);
        }
    }


    /**
     * Posts the task id as form field "id" to /sectionbody/getDetail. On success it parses "data"
     * into SectionBody, saves it under book/<bookId>/<sectionId>, credits one progress share,
     * posts MSG_DOWNLOAD and starts the image thread. A JSON error or a network error posts
     * MSG_FAILED instead.
     */
    private void fetchDetail(final String id) {
        Log.d(TAG, "GetDetail,id = " + id);
        StringRequest request = new StringRequest(Request.Method.POST, AppHelper.getBaseUrl() + "/sectionbody/getDetail", new Response.Listener<String>() {
            public void handleDetail(String response) {
                Log.d("download_detail", "download_detail");
                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    Gson gson = new Gson();
                    sectionBody = gson.fromJson(jsonObject.toString(), SectionBody.class);
                    String bookId = sectionBody.getSection().getBook().getId();
                    String sectionId = sectionBody.getSection().getId();
                    String localSectionJson = jsonObject.toString().replace((AppHelper.getBaseUrl()+"/upload").replace("/", "\\/"), ("file://"+ AppHelper.SD_ROOT + AppHelper.APP_FOLDER + "pic").replace("/", "\\/"));
                    // The blocks come as a JSON string inside the section body and are parsed a
                    // second time.
                    SectionBlock[] sectionBlocks = gson.fromJson(sectionBody.getSectionBlocks(), SectionBlock[].class);
                    ArrayList<String> imgUrl = new ArrayList<>();
                    // Only "img" blocks contribute URLs; their data field holds the image address.
                    for (int i = 0; i < sectionBlocks.length; i++) {
                        if (sectionBlocks[i].getType().equals("img")) {
                            imgUrl.add(sectionBlocks[i].getData());
                        }
                    }
                    // The ids become path parts only when each is a single name. If either check
                    // or the save fails, progress is not advanced, but MSG_DOWNLOAD is still
                    // posted.
                    if (isPlainName(bookId) && isPlainName(sectionId)
                            && AppHelper.saveFile(localSectionJson, "book" + File.separator + bookId + File.separator, sectionId)) {
                        Log.e("download_detail", "成功");
                        // One share is 100/(images+1). With 3 images the share is 25, giving 25
                        // here and then 50, 75 and 100 from the images. With 0 images the share is
                        // 100, so the task completes on the next pass.
                        downloadQueue.get(0).setProgress((downloadQueue.get(0).getProgress() + (100/(imgUrl.size() + 1))));
                        if (((100 - downloadQueue.get(0).getProgress())/(imgUrl.size() + 1)) == 0) {
                            downloadQueue.get(0).setProgress(100);
                        }
                        Message msg = handler.obtainMessage(MSG_DOWNLOAD);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage(MSG_DOWNLOAD);
                        handler.sendMessage(msg);
                    }

                    // Volley delivers this callback on the main thread, so ImageDownloadTask
                    // captures the queue head before the MSG_DOWNLOAD posted above can be handled.
                    // It is started even when the save failed; with no images, it posts nothing.
                    new Thread(new ImageDownloadTask(imgUrl)).start();

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(MSG_FAILED));
                }
            }

            @Override
            public void onResponse(String response) {
                handleDetail(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendMessage(handler.obtainMessage(MSG_FAILED));
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                map.put("id", id);
                return map;
            }
        };
        // The tag lets onDestroy cancel requests still pending.
        request.setTag(TAG);
        BaseApplication.getRequestQueue().add(request);
    }

    /**
     * 判断是否为单层文件/目录名（不含路径分隔符，且不是 . 或 ..）
     */
    private static boolean isPlainName(String name) {
        // Examples: "12" and "a.jpg" pass; "", "..", "a/b" and "a\b" fail.
        return name != null && !name.isEmpty()
                && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0;
    }

    private class ImageDownloadTask implements Runnable {
        private List<String> imageUrls;
        // The head task when the images start; only this thread changes its progress from here on.
        private TaskBookInfo task = downloadQueue.get(0);

        public ImageDownloadTask(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public void run() {
            try {
                for (String imageUrl : imageUrls) {
                    //以/来分割图片地址,最后一项做为文件名
                    String[] filenames = imageUrl.split("/");
                    int count=  filenames.length - 1;
                    String filename = filenames[count];
                    //将图片保存至本地
                    String dirname = filenames[count-1];
                    if (isPlainName(dirname) && isPlainName(filename)) {
                        // The image is saved only when both names are single names, but progress
                        // advances either way.
                        AppHelper.saveBitmap(BitmapFactory.decodeStream(AppHelper.getInputStream(imageUrl)), dirname + File.separator, filename);
                    }

                    // Uses the same share and snap-to-100 rule as fetchDetail, so the detail plus
                    // every image add up to 100.
                    task.setProgress((task.getProgress()) + (100 / (imageUrls.size() + 1)));
                    if (((100 - task.getProgress())/(imageUrls.size() + 1)) == 0) {
                        task.setProgress(100);
                    }
                    Log.d(TAG, "mDownloadQueue.get(0).getProgress() = " + task.getProgress());

                    // Each image posts a pass, so the handler refreshes the notification and
                    // completes the task once it reaches 100.
                    Message msg = handler.obtainMessage(MSG_DOWNLOAD);
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure marks the task complete, so the queue moves on instead of waiting
                // forever on this section.
                task.setProgress(100);
                Message msg = handler.obtainMessage(MSG_DOWNLOAD);
                handler.sendMessage(msg);
            }
        }
    }

}
