/*
 * Static helpers shared across the app, with no instance state. User data lives in
 * SharedPreferences: the token, the user level, bookmarks and download lists, stored as Gson JSON
 * and read back element by element through JSONArray. Files go under SD_ROOT + APP_FOLDER, and
 * downloads report progress to a Handler via the CODE_DOWNLOAD_* message codes that UpdateChecker
 * listens for. The picture-quality preference, together with the Wi-Fi check, decides how the
 * image and page URL helpers rewrite addresses. Screen sizes are measured once and then served
 * from the static cache fields.
 */
package com.CallaVan.CallaVan.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.CallaVan.CallaVan.BaseApplication;
import com.CallaVan.CallaVan.R;
import com.CallaVan.CallaVan.bean.BookMark;
import com.CallaVan.CallaVan.bean.DefaultBookMark;
import com.CallaVan.CallaVan.bean.DownloadBook;
import com.CallaVan.CallaVan.bean.DownloadSong;
import com.CallaVan.CallaVan.ui.activity.base.BaseActivity;
import com.CallaVan.CallaVan.update.UpdateChecker;
import com.google.gson.Gson;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * 通用配置类
 */
public class AppHelper {
    /**
     * Returned by getBaseUrl; checkUpdate appends UPDATE_PATH to it to form the version-info
     * address.
     */
    private static final String SERVER_URL = "http://server.example/APPServer";

    /**
     * CODE_0 and CODE_LOGIN_SUCCESS share 0, as CODE_1 and CODE_WRONG_PASSWORD share 1, so one
     * switch cannot list both names of a pair as case labels.
     */
    public static final int CODE_0 = 0;//请求网络，返回成功
    public static final int CODE_1 = 1;//请求网络，返回失败
    public static final int CODE_LOGIN_SUCCESS = 0;//登录时返回成功
    public static final int CODE_WRONG_PASSWORD = 1;//登录时判断登录密码错误
    public static final int CODE_400 = 400;//请求网络，返回失败
    /**
     * Not final, so unlike its neighbours it cannot be a switch case label and any code can
     * reassign it.
     */
    public static int CODE_TOKEN_INVALID = 401;//请求网络，返回token不存在，需要登陆
    public static final int CODE_TOKEN_EXPIRED = 402;//请求网络，返回token已过期
    public static final int CODE_101 = 101;//请求网络，返回用户名密码不对
    public static final int CODE_102 = 102;//请求网络，返回手机号已注册
    public static final int CODE_103 = 103;//请求网络，返回验证码不对

    /**
     * Used by extractImgSources: CASE_INSENSITIVE lets "<IMG SRC=" match as well as lowercase
     * tags.
     */
    public static final int PATTERN_FLAGS = Pattern.CASE_INSENSITIVE | Pattern.MULTILINE;

    /**
     * These strings are compared with the stored picture-quality preference in the URL helpers;
     * getPictureQuality falls back to PIC_QUALITY_0, and a stored value equal to none of them
     * leaves URLs unchanged.
     */
    public static final String PIC_QUALITY_0 = "0";//自动
    public static final String PIC_QUALITY_1 = "1";//无图
    public static final String PIC_QUALITY_2 = "2";//流量优先
    public static final String PIC_QUALITY_3 = "3";//视觉优先


    public static final int CODE_256 = 256;//网络数据异常，落实到客户端就是需要解析的网络返回的json为空
    public static final int CODE_266 = 266;
    public static final int CODE_276 = 276;
    /**
     * The download codes are Message.what values: downloadToFile sends progress, success and
     * failure, and UpdateChecker's handler reads size and progress. Their values differ, so one
     * handler can tell them apart.
     */
    public static final int CODE_DOWNLOAD_PROGRESS = 286;//已下载大小
    public static final int CODE_DOWNLOAD_SUCCESS = 296;//文件下载成功
    public static final int CODE_DOWNLOAD_FAILED = 306;//文件下载失败
    public static final int CODE_DOWNLOAD_SIZE = 316;//文件总大小
    public static final int CODE_300 = 300;//更新view
    public static final int CODE_4096 = 4096;//更新view
    public static final int CODE_4106 = 4106;//更新view
    public static final int CODE_4116 = 4116;//更新view
    public static final int CODE_4126 = 4126;//更新view
    public static final int CODE_4136 = 4136;//更新view
    public static final int CODE_4146 = 4146;//更新view
    public static final int CODE_4156 = 4156;//更新view
    public static final int CODE_4166 = 4166;//更新view
    public static final int CODE_4176 = 4176;//更新view
    public static final int CODE_4186 = 4186;//更新view
    public static final int CODE_4196 = 4196;//更新view
    public static final int CODE_4206 = 4206;//更新view
    public static final int CODE_4216 = 4216;//更新view
    public static final int CODE_4226 = 4226;//更新view
    public static final int CODE_4236 = 4236;//更新view
    public static final int CODE_4246 = 4246;//更新view
    public static final int CODE_4256 = 4256;//更新view
    public static final int CODE_4266 = 4266;//更新view
    public static final int CODE_4276 = 4276;//更新view
    public static final int CODE_4286 = 4286;//更新view

    public static final String SIZE_80 = "80";//显示大小80
    public static final String SIZE_90 = "90";//显示大小90
    public static final String SIZE_100 = "100";//显示大小100
    public static final String SIZE_125 = "125";//显示大小125
    public static final String SIZE_150 = "150";//显示大小150

    public static final String HOST_URL = "http://server.example";//网址地址
    /**
     * isValidPhone uses matches(), so the whole input must fit: a leading 1, a two-character group
     * from the listed prefixes and eight more digits, eleven digits in all. Spaces, dashes or a
     * country prefix fail the match.
     */
    private static final String PHONE_REGEX = "^1(3[0-9]|4[57]|5[0-35-9]|8[0-9]|70)\\d{8}$";

    public static final String UPDATE_PATH = "/update/update";//网址地址

    /** 存储卡根目录 */
    public static final String SD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator;
    /** 程序根目录，存储在sdcard上 */
    public static final String APP_FOLDER = "com.CallaVan"+File.separator;

    /** 分享SDK的平台列表 */
    public static final SHARE_MEDIA[] SHARE_PLATFORMS = {
        SHARE_MEDIA.WEIXIN,//微信
        SHARE_MEDIA.WEIXIN_CIRCLE,//微信朋友圈
        SHARE_MEDIA.SINA,//新浪微博
        SHARE_MEDIA.QQ,//QQ
        SHARE_MEDIA.QZONE,//QQ空间
    };
    /**
     * A value of 0 means not measured yet; within this class each field is only written while
     * still 0, so it keeps its first measurement even if the display later changes orientation.
     */
    public static int cachedScreenWidth = 0;
    public static int cachedScreenHeight = 0;
    /**
     * 用于dp和px转换
     *
     * @param dp
     *            dp
     * @return px
     */
    public static int dpToPx(int dp) {
        // Uses the system density, not a Context's, and the cast truncates: density 2.0 turns 16
        // dp into 32 px, and density 1.5 turns 3 dp (4.5) into 4.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    public static int getScreenWidth(Context context) {
        // Display.getSize reports the area available to apps, which is why getNavigationBarHeight
        // can subtract it from the real height.
        if (cachedScreenWidth == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            cachedScreenWidth =size.x;
            return cachedScreenWidth;
        }
        return cachedScreenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (cachedScreenHeight == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display  = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            cachedScreenHeight =size.y;
            return cachedScreenHeight;
        }
        return cachedScreenHeight;
    }

    public static String getToken() {
        SharedPreferences loadInfo = BaseApplication.getInstance().getSharedPreferences(
                "UserToken", Context.MODE_PRIVATE);
        // Returns null when no token has been stored.
        return loadInfo.getString("token", null);
    }

    public static int getUserLevel() {
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences(BaseApplication.getInstance().getString(R.string.user_key), Context.MODE_PRIVATE);
        // Returns 0 when no level has been stored.
        return sp.getInt("userLv", 0);

    }


    /**
     * Empties each named preference file and then the default preferences. apply() updates memory
     * at once and writes to disk later. After this, getPictureQuality is back to "0" and lists
     * saved by saveStringList are gone.
     */
    public static void clearUserInfo() {
        BaseApplication.getInstance().getSharedPreferences(BaseApplication.getInstance().getString(R.string.token_key), Context.MODE_PRIVATE)
                .edit().clear().apply();
        BaseApplication.getInstance().getSharedPreferences(BaseApplication.getInstance().getString(R.string.user_key), Context.MODE_PRIVATE)
                .edit().clear().apply();
        BaseApplication.getInstance().getSharedPreferences(BaseApplication.getInstance().getString(R.string.collect_key), Context.MODE_PRIVATE)
                .edit().clear().apply();
        BaseApplication.getInstance().getSharedPreferences(BaseApplication.getInstance().getString(R.string.download_key), Context.MODE_PRIVATE)
                .edit().clear().apply();
        BaseApplication.getInstance().getSharedPreferences(BaseApplication.getInstance().getString(R.string.book_mark_list_key), Context.MODE_PRIVATE)
                .edit().clear().apply();
        BaseApplication.getInstance().getSharedPreferences(BaseApplication.getInstance().getString(R.string.book_mark_key), Context.MODE_PRIVATE)
                .edit().clear().apply();
        //Edit local settings
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
                .edit().clear().apply();
    }

    public static void clearToken() {
        BaseApplication.getInstance().getSharedPreferences(BaseApplication.getInstance().getString(R.string.token_key), Context.MODE_PRIVATE)
                .edit().clear().apply();
    }

    /** 服务器没有换发token的接口：丢弃过期的token，之后的请求按未登录发送 */
    public static void refreshToken() {
        clearToken();
    }

    public static String getBaseUrl() {
        return SERVER_URL;
    }

    /**
     * 保存序列化对象到sd卡
     *
     * @param file
     *           文件名称
     * @param str
     *            序列化后的字符串
     */
    public static boolean saveFile(String str, String address, String file) {
        // Logs the whole content being saved.
        Log.d("saveObject", "file=" + file + " str=" + str);
        // A missing storage root only produces a toast; the method still goes on and tries to
        // create the folders.
        if (!new File(SD_ROOT).exists()) {
            Toast.makeText(BaseApplication.getInstance(), "没有sd卡", Toast.LENGTH_LONG)
                    .show();
        }
        File fileRoot = new File(SD_ROOT + APP_FOLDER + address);
        boolean success = fileRoot.exists();
        if (!success) {
            // mkdirs creates every missing level; if it fails, nothing is written and the method
            // returns false.
            if (!fileRoot.mkdirs()) {
                return false;
            }
        }
        boolean result = false;
        File fileName = new File(fileRoot, file);
        try {
            // createNewFile returns false for an existing file, which the else branch then writes
            // over. FileOutputStream truncates in both branches, so the file ends up holding
            // exactly str.
            if (fileName.createNewFile()) {// 创建目标文件
                FileOutputStream fos = new FileOutputStream(fileName);
                OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                osw.write(str);
                osw.flush();
                fos.flush();
                osw.close();
                fos.close();
                result = true;
            } else {
                if (fileName.exists()) { // 文件已存在则覆盖写入
                    FileOutputStream fos = new FileOutputStream(fileName);
                    OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                    osw.write(str);
                    osw.flush();
                    fos.flush();
                    osw.close();
                    fos.close();
                    result = true;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 从sd卡读取文件内容
     * @param address 二级文件夹
     * @param file    文件名称
     */

    public static String readFile(String address, String file) {

        // The storage check is the same as in saveFile; readFile also creates the folder when it
        // is missing, even though it only reads.
        if (!new File(SD_ROOT).exists()) {
            Toast.makeText(BaseApplication.getInstance(), "没有sd卡", Toast.LENGTH_LONG)
                    .show();
        }
        File fileRoot = new File(SD_ROOT + APP_FOLDER + address);
        boolean success = fileRoot.exists();
        if (!success) {
            if (!fileRoot.mkdirs()) {
                return null;
            }
        }
        String str = null;
        File fileName = new File(fileRoot, file);
        try {
            // A missing file leaves str null, so callers must handle null.
            if (fileName.exists()){
                FileInputStream fis = new FileInputStream(fileName);
                InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
                // The buffer is sized from available(), a byte count. Each UTF-8 character takes
                // at least one byte, so the buffer has room for every decoded char; an empty file
                // yields "".
                char[] b = new char[fis.available()];
                int n = isr.read(b);
                isr.close();
                fis.close();
                str = new String(b, 0, n);
            }
        }catch (FileNotFoundException e) {
            Toast.makeText(BaseApplication.getInstance(), "FileNotFoundException", Toast.LENGTH_LONG)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;

    }


    /**
     * 保存图片到sd卡
     */
    public static void saveBitmap(Bitmap bitmap, String bookId, String exName)
            throws IOException {
        // The image lands at <app folder>/pic/<bookId>/<exName> and overwrites an existing file.
        // If a folder cannot be created, the FileOutputStream constructor throws, and that reaches
        // the caller as an IOException.
        File dirFile = new File(SD_ROOT + APP_FOLDER+ "pic" +File.separator);
        if (!dirFile.exists())  //判断文件路径是否存在
            dirFile.mkdirs();   //如果不存在文件路径，则创建一个文件路径
        dirFile = new File(dirFile, bookId + File.separator);
        if (!dirFile.exists())  //判断文件路径是否存在
            dirFile.mkdirs();   //如果不存在文件路径，则创建一个文件路径

        File file = new File(dirFile, exName);
        BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(file));
        // JPEG at quality 80.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);


        outStream.flush();
        outStream.close();

    }

    /**
     * 创建图片流
     *
     * @param url
     * @return
     * @throws Exception
     */
    public static InputStream getInputStream(String url) throws Exception {
        URL entryURL = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) entryURL.openConnection();
        // Only the connect step has a 5-second limit.
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        // Any status other than 200 returns null rather than throwing, so callers must check the
        // result.
        if (conn.getResponseCode() == 200) {
            return conn.getInputStream();
        }else{
            return null;
        }
    }

    public static  List<String> extractImgSources(String str) {
        List<String> result = new ArrayList<String>();
        String regexImgSrc = "<img[^>]*?src=\\\\?[\"']([^\"']+)";
        Log.d("getImgStr", regexImgSrc);
        Pattern pattern = Pattern.compile(regexImgSrc, PATTERN_FLAGS);
        Matcher m = pattern.matcher(str);
        while (m.find()) {
            String img = m.group(1);
            Log.d("getImgStr","group=" + img);
            // HTML img元素的src属性值
            if (img != null) {
                // Removes any backslashes left inside the captured value.
                result.add(img.replace("\\",""));
            }
        }
        return result;
    }
    /**
     * Deletes a saved content file, the images its HTML references and, if it is left empty, the
     * folder. A null read makes Pattern.matcher throw, and the catch then returns false before
     * anything is deleted.
     */
    public static boolean deleteFileAndImages(String address,String fileName){
        boolean dResult = false;
        try {
            String str = AppHelper.readFile(address,fileName);
            for (String url : extractImgSources(str)) {
                File delImg = new File(url.replace("file://","").replace("\\",""));
                // Only images whose real path lies inside the app folder are deleted, so a
                // reference to any other location is left untouched.
                if (isInsideAppFolder(delImg) && delImg.exists()) {
                    delImg.delete();
                }
            }
            File delDir = new File(SD_ROOT + APP_FOLDER + address);
            File delFile = new File(delDir,fileName);
            if (delFile.exists()) {
                delFile.delete();
            }
            // The folder is removed only once it holds no other files; readFile has just created
            // it if it was missing, so listFiles has a folder to list.
            if(delDir.listFiles().length == 0){
                delDir.delete();
            }
            dResult = true;
        } catch (Exception e) {

        }
        return dResult;
    }
    private static boolean isInsideAppFolder(File file) throws IOException {
        // getCanonicalPath resolves ".." and symbolic links before the prefix test, so
        // ".../com.CallaVan/../other/a.jpg" is rejected. The trailing separator keeps a sibling
        // such as "com.CallaVanX" from passing.
        String base = new File(SD_ROOT + APP_FOLDER).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
    public static boolean isWifi(){
        boolean isWIFI = false;
        ConnectivityManager cm = (ConnectivityManager)BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        // False when there is no active network, when it is not connected, or when its type name
        // is anything but WIFI in any letter case.
        if (activeNetInfo != null && activeNetInfo.isConnected()  &&
                activeNetInfo.getTypeName().equalsIgnoreCase("WIFI"))
            isWIFI = true;
        return isWIFI;
    }
    public static String getPictureQuality(){
        Resources resources = BaseApplication.getInstance().getResources();
        String pictureKey = resources.getString(R.string.picture_quality_key);
        //Get preference value
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(
                BaseApplication.getInstance());
        // "0" (PIC_QUALITY_0, automatic) is the default until the user picks a setting.
        return sharedPrefs.getString(pictureKey, "0");
    }
    /**
     * Returns null when the key was never saved, but an empty list when the stored JSON is "[]" or
     * fails to parse at the JSONArray constructor.
     */
    public static ArrayList<String> getStringList(String listKey){
        ArrayList<String> sList = null;
        //Get preference value
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(
                BaseApplication.getInstance());
        String loadJsonString = sharedPrefs.getString(listKey, null);
        Log.d("loadArrayString", "json = " + loadJsonString);
        if (loadJsonString != null) {
            sList = new ArrayList<String>();
            try {
                JSONArray jsonArray =new JSONArray(loadJsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    sList.add(jsonArray.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sList;
    }
    public static void saveStringList(String listKey,ArrayList<String> sList){
        //Save download
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
        SharedPreferences.Editor editor = sharedPref.edit();
        // Stores the list as one JSON array string under listKey, replacing the previous value.
        JSONArray jsonArray =new JSONArray(sList);
        editor.putString(listKey, jsonArray.toString());
        editor.apply();
    }

    /**
     * Inserts a size suffix before the extension according to the quality setting: with "2",
     * "a/b.jpg" becomes "a/b_640x360.jpg". String.replace changes every ".jpg" or ".png" in the
     * text, not just the last one.
     */
    public static String formatThumbUrl(String img) {
        String str = img;
        switch(getPictureQuality()){
            case PIC_QUALITY_1://无图
                // PIC_QUALITY_1 gives the literal text "R.drawable.loading", not a resource id, so
                // callers must recognise this marker string.
                str = "R.drawable.loading";
                break;
            case PIC_QUALITY_2://流量优先
                str = img.replace(".jpg","_640x360.jpg").replace(".png","_640x360.png");
                break;
            case PIC_QUALITY_3://视觉优先
                str = img.replace(".jpg","_960x540.jpg").replace(".png","_960x540.png");
                break;
            case PIC_QUALITY_0://自动
                // In automatic mode Wi-Fi gets the larger variant and any other connection the
                // smaller one.
                if(isWifi()){
                    str = img.replace(".jpg","_960x540.jpg").replace(".png","_960x540.png");
                }else{
                    str = img.replace(".jpg","_640x360.jpg").replace(".png","_640x360.png");
                }
                break;
        }
        return str;
    }

    /**
     * Same scheme as formatThumbUrl with the 320x240 and 640x480 variants; "x.png" on automatic
     * without Wi-Fi becomes "x_320x240.png".
     */
    public static String getThumbUrl(String img) {
        String str = img;
        switch(getPictureQuality()){
            case PIC_QUALITY_1://无图
                str = "R.drawable.loading";
                break;
            case PIC_QUALITY_2://流量优先
                str = img.replace(".jpg", "_320x240.jpg").replace(".png", "_320x240.png");
                break;
            case PIC_QUALITY_3://视觉优先
                str = img.replace(".jpg", "_640x480.jpg").replace(".png", "_640x480.png");
                break;
            case PIC_QUALITY_0://自动
                if(isWifi()){
                    str = img.replace(".jpg", "_640x480.jpg").replace(".png", "_640x480.png");
                }else{
                    str = img.replace(".jpg", "_320x240.jpg").replace(".png", "_320x240.png");
                }
                break;
        }
        return str;
    }
    /**
     * The unmodified URL is used for visual priority, and for automatic on Wi-Fi; traffic priority
     * and automatic without Wi-Fi use the 200x200 variant.
     */
    public static String getFullUrl(String img) {
        String str = img;
        switch(getPictureQuality()){
            case PIC_QUALITY_1://无图
                str = "R.drawable.loading";
                break;
            case PIC_QUALITY_2://流量优先
                str = img.replace(".jpg","_200x200.jpg").replace(".png","_200x200.png");
                break;
            case PIC_QUALITY_3://视觉优先
                str = img;
                break;
            case PIC_QUALITY_0://自动
                if(isWifi()){
                    str = img;
                }else{
                    str = img.replace(".jpg","_200x200.jpg").replace(".png","_200x200.png");
                }
                break;
        }
        return str;
    }
    public static String getCoverUrl(String img) {
        String str = img;
        switch(getPictureQuality()){
            case PIC_QUALITY_1://无图
                str = "R.drawable.loading";
                break;
            case PIC_QUALITY_2://流量优先
                // Traffic priority asks for the 630x900 variant, while automatic without Wi-Fi
                // below asks for 210x300.
                str = img.replace(".jpg","_630x900.jpg").replace(".png","_630x900.png");
                break;
            case PIC_QUALITY_3://视觉优先
                str = img;
                break;
            case PIC_QUALITY_0://自动
                if(isWifi()){
                    str = img;
                }else{
                    str = img.replace(".jpg","_210x300.jpg").replace(".png","_210x300.png");
                }
                break;
        }
        return str;
    }
    /**
     * Rewrites the page suffix instead of an image size: "p/1.html" becomes "p/1.n.html" for no
     * pictures and "p/1.l.html" for traffic priority or automatic without Wi-Fi.
     */
    public static String getPageUrl(String url) {
        String str = url;
        switch(getPictureQuality()){
            case PIC_QUALITY_1://无图
                str = url.replace(".html",".n.html");
                break;
            case PIC_QUALITY_2://流量优先
                str = url.replace(".html",".l.html");
                break;
            case PIC_QUALITY_3://视觉优先
                str = url;
                break;
            case PIC_QUALITY_0://自动
                if(isWifi()){
                    str = url;
                }else{
                    str = url.replace(".html",".l.html");
                }
                break;
        }
        return str;
    }

    public static boolean clearCache() {
        Log.d("clearAppCache",BaseApplication.getInstance().getCacheDir().getPath());
        // && short-circuits, so the files directory is only cleared when the cache directory was
        // deleted completely. deleteRecursive also removes both directories themselves.
        return deleteRecursive(BaseApplication.getInstance().getCacheDir()) &&
                deleteRecursive(BaseApplication.getInstance().getFilesDir());
    }
    /**
     * Deletes depth-first and stops at the first child that cannot be removed, leaving the rest in
     * place. A plain file is deleted directly, a missing path returns false, and a null argument
     * throws inside the try and also returns false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory != null && fileOrDirectory.exists()&&fileOrDirectory.isDirectory()){
                File[] children=fileOrDirectory.listFiles();
                if (children == null || children.length == 0) {
                    return fileOrDirectory.delete();
                } else {
                    for (File child : children) {
                        if(!deleteRecursive(child)){
                            return false;
                        }
                    }
                }
            }
            return fileOrDirectory.delete();
        } catch (Exception e) {

        }
        return false;
    }

    public static void showDialog(Activity activity,String title,boolean isCancel,String msg, String folder){
    }
    public static void checkUpdate(final BaseActivity activity, final boolean manually) {
        // Builds the version-info address from SERVER_URL and UPDATE_PATH and leaves threading and
        // dialogs to UpdateChecker.
        UpdateChecker.checkUpdate(activity,SERVER_URL +UPDATE_PATH,manually);
    }
    public static boolean isValidPhone( String phone) {
        boolean isphone = false;
        // The pattern is compiled on every call; a null phone makes matcher throw.
        Pattern p = Pattern.compile(PHONE_REGEX);
        Matcher m = p.matcher(phone);
        isphone = m.matches();
        return isphone;
    }

    public static final String encodeBitmap(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect on the bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            baos.flush();
            baos.close();

            // toByteArray still works after close because closing a ByteArrayOutputStream has no
            // effect.
            byte[] bitmapBytes = baos.toByteArray();
            // Base64.DEFAULT wraps lines with newlines, so the result spans several lines for all
            // but small images.
            result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    public static String handleImageUri(Context context, Uri uri) {
        String imagePath = null;
        if (null != uri) {
            String scheme = uri.getScheme();
            // With no scheme, or with the file scheme, the Uri's path is used directly. A content
            // Uri is looked up in the media DATA column. Any other scheme, or a missing row or
            // column, returns null.
            if (null == scheme) {
                imagePath = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                imagePath = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            imagePath = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return imagePath;
    }
    public static File createDir(String dirName) {
        File dir = new File(SD_ROOT + APP_FOLDER + dirName);
        // mkdir creates only the last level, so the app folder must already exist for a nested
        // dirName; the result is ignored and the File is returned either way.
        dir.mkdir();
        return dir;
    }
    /**
     * 创建文件
     *
     * @param fileName
     * @return
     */
    public static File createFile(String fileName) {
        File file = new File(SD_ROOT + APP_FOLDER + fileName);
        try {
            // An existing file is kept and still returned; a failure is only printed.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters. getBytes uses the platform default
     * charset, which is UTF-8 on Android.
     */
    public static String encryptPassword(String string) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("md5").digest(string.getBytes());
        StringBuffer hex = new StringBuffer();
        for (int i=0;i<hash.length;i++) {
            String temp = Integer.toHexString(0xFF & hash[i]);
            // toHexString drops leading zeros, so byte 0x0A gives "a" and is padded to "0a" to
            // keep two characters per byte.
            if (temp.length()==1) hex.append("0");
            hex.append(temp);
        }
        return hex.toString();
    }
    /**
     * Streams input into <app folder>/<folder><filename> and reports progress through handler. The
     * name is folder and filename joined with nothing between, so a non-empty folder must end with
     * a separator. saveStream passes "", which places the file directly in the app folder. The
     * input stream is left open for the caller.
     */
    public static File downloadToFile(final Handler handler, String folder, String filename, final InputStream input) {
        File file = null;
        FileOutputStream op = null;
        try {
            //创建Filename 文件夹
            createDir(folder);
            file = createFile(folder+filename);
            op = new FileOutputStream(file);
            byte[] b = new byte[4096];

            int len = 0;
            int b_size = 0;
            while((len=input.read(b)) != -1){
                b_size = b_size+len;
                op.write(b, 0, len);
                Message msg = new Message();
                msg.what = CODE_DOWNLOAD_PROGRESS;
                // arg1 is the running total of bytes written so far, not the chunk size: chunks of
                // 4096 and 1000 bytes send 4096 and then 5096.
                msg.arg1 = b_size;
                handler.sendMessage(msg);
            }
            op.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = CODE_DOWNLOAD_FAILED;
            handler.sendMessage(msg);
            // Returns null and sends CODE_DOWNLOAD_FAILED, so callers and the handler both learn
            // of the failure.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = CODE_DOWNLOAD_FAILED;
            handler.sendMessage(msg);
            return null;
        }finally{
            try {
                if (op != null) {
                    op.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = CODE_DOWNLOAD_FAILED;
                handler.sendMessage(msg);
                // A failure to close also counts as a failed download and returns null.
                return null;
            }
        }

        //通知完成
        Message msg = new Message();
        msg.what = CODE_DOWNLOAD_SUCCESS;
        handler.sendMessage(msg);
        return file;
    }
    /**
     * 保存下载流到程序根目录下的 文件名.扩展名，返回文件路径，下载失败或没有写入内容时返回null
     */
    public static String saveStream(Handler handler, String fileName, String extensionName, InputStream input) {
        // A stream that failed to open arrives as null and never touches the file system.
        if (input == null) {
            return null;
        }
        File file = downloadToFile(handler, "", fileName + "." + extensionName, input);
        // A file that ends up empty counts as a failure too. Example: "CallaVan" and "apk" give
        // <app folder>/CallaVan.apk.
        return file != null && file.length() > 0 ? file.getAbsolutePath() : null;
    }
    public static File getAlbumDir(String name) {
        File file = new File(SD_ROOT + APP_FOLDER +name);
        if (!file.exists()) {
            // Single-level mkdir, with the same limits as createDir.
            file.mkdir();
        }
        return file;
    }
    /**
     * Replaces the whole song list, stored as a Gson JSON array in the download preferences under
     * download_song_key.
     */
    public static void saveDownloadSongs(ArrayList<DownloadSong> sList){
        //Save download
        Gson gson = new Gson();
        SharedPreferences sharedPref = BaseApplication.getInstance().getSharedPreferences(BaseApplication.getInstance().getString(R.string.download_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(BaseApplication.getInstance().getString(R.string.download_song_key), gson.toJson(sList));
        editor.apply();
    }
    /**
     * Returns an empty list when nothing is stored or the text is empty. Elements are parsed one
     * at a time, so a failure keeps the items already read and drops the rest.
     */
    public static ArrayList<DownloadBook> getDownloadBooks() {
        //Book list
        SharedPreferences sharedPref = BaseApplication.getInstance().getSharedPreferences(BaseApplication.getInstance().getString(R.string.download_key), Context.MODE_PRIVATE);
        String query = BaseApplication.getInstance().getString(R.string.download_book_key);
        String defaultValue = null;
        String loadJsonString = sharedPref.getString(query, defaultValue);

        ArrayList<DownloadBook> temp = new ArrayList<DownloadBook>();
        Gson gson = new Gson();
        if (loadJsonString != null && !loadJsonString.equals("")) {
            try {
                JSONArray jsonArray =new JSONArray(loadJsonString);
                for(int i=0;i<jsonArray.length();i++){
                    // getString returns each object element as JSON text, which Gson then maps to
                    // a DownloadBook.
                    DownloadBook product = gson.fromJson(jsonArray.getString(i), DownloadBook.class);
                    temp.add(product);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return temp;
    }
    public static void saveDownloadBooks(ArrayList<DownloadBook> sList){
        //Save download
        Gson gson = new Gson();
        SharedPreferences sharedPref = BaseApplication.getInstance().getSharedPreferences(BaseApplication.getInstance().getString(R.string.download_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Replaces the whole book list in the same preference file as the songs, under its own
        // key.
        editor.putString(BaseApplication.getInstance().getString(R.string.download_book_key), gson.toJson(sList));
        editor.apply();
    }
    /**
     * Same read pattern as getDownloadBooks, applied to the song key.
     */
    public static ArrayList<DownloadSong> getDownloadSongs(){
        //Song list
        SharedPreferences sharedPref = BaseApplication.getInstance().getSharedPreferences(BaseApplication.getInstance().getString(R.string.download_key), Context.MODE_PRIVATE);
        String query = BaseApplication.getInstance().getString(R.string.download_song_key);
        String defaultValue = null;
        String loadJsonString = sharedPref.getString(query, defaultValue);

        ArrayList<DownloadSong> temp = new ArrayList<DownloadSong>();
        Gson gson = new Gson();
        if (loadJsonString != null && !loadJsonString.equals("")) {
            try {
                JSONArray jsonArray =new JSONArray(loadJsonString);
                for(int i=0;i<jsonArray.length();i++){
                    DownloadSong product = gson.fromJson(jsonArray.getString(i), DownloadSong.class);
                    temp.add(product);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return temp;
    }
    public static int getNavigationBarHeight(Context context){
        int realHeight=getRealHeight(context);
        int displayHeight = getScreenHeight(context);
        // Real height minus the usable height: 1920 real and 1794 usable give 126. If
        // getRealHeight fails it returns 0, and the result is negative.
        int navBarHeight=realHeight-displayHeight;
        return navBarHeight;
    }
    /**
     * 通过反射调用getRealMetrics获取屏幕真实高度，失败时返回0
     */
    public static  int getRealHeight(Context context){
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        int realHeight = 0;
        try {
            Class clazz = Class.forName("android.view.Display");
            Method method = clazz.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            // getRealMetrics fills the full panel size, including the system bars that getSize
            // leaves out.
            realHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realHeight;
    }
    /**
     * 获取状态栏的高度
     * @param context 上下文
     * @return Integer 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = -1;
        int statusBarHeight = -1;
        try {
            // Reads the status_bar_height field of the platform's internal dimen class to get a
            // resource id, then converts it to pixels. If any step throws, -1 is returned, so
            // callers must treat a negative value as unknown.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     * @param sPath 被删除目录的文件路径
     * @return  目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String sPath) {
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            // Adding the separator gives the directory path a trailing slash, and both forms name
            // the same File.
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            // A missing path, or a plain file, returns false without deleting anything.
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // Files go through deleteFile and subdirectories through recursion. The loop stops at the
        // first failure, leaving this directory and its remaining entries in place.
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            } //删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        //删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除单个文件
     * @param   sPath    被删除文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }

    public static void saveDefaultBookMark(DefaultBookMark defaultBookMark){
        Gson gson = new Gson();
        SharedPreferences sharedPref = BaseApplication.getInstance().getSharedPreferences(BaseApplication.getInstance().getString(R.string.book_mark_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // One bookmark per book id: saving again for the same book replaces the stored one.
        editor.putString(defaultBookMark.getBook().getId(), gson.toJson(defaultBookMark));
        editor.apply();
    }
    public static DefaultBookMark getDefaultBookMark(String bookId){
        Gson gson = new Gson();
        SharedPreferences sharedPref = BaseApplication.getInstance().getSharedPreferences(BaseApplication.getInstance().getString(R.string.book_mark_key), Context.MODE_PRIVATE);
        String defaultValue = "";
        String loadBookMark = sharedPref.getString(bookId, defaultValue);
        // A missing entry reads as "" and is returned as null.
        return loadBookMark.equals("")?null:gson.fromJson(loadBookMark,DefaultBookMark.class);
    }
    public static void saveBookMarks(ArrayList<BookMark> sList, String userId){
        Gson gson = new Gson();
        SharedPreferences sharedPref = BaseApplication.getInstance().getSharedPreferences(BaseApplication.getInstance().getString(R.string.book_mark_list_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Each user id keys its own full list, which this call replaces.
        editor.putString(userId, gson.toJson(sList));
        editor.apply();
    }
    public static ArrayList<BookMark> getBookMarks(String userId){
        SharedPreferences sharedPref = BaseApplication.getInstance().getSharedPreferences(BaseApplication.getInstance().getString(R.string.book_mark_list_key), Context.MODE_PRIVATE);
        String defaultValue = null;
        String loadJsonString = sharedPref.getString(userId, defaultValue);

        Log.d("loadBookMarkList","json = "+ loadJsonString);
        ArrayList<BookMark> temp = new ArrayList<BookMark>();
        Gson gson = new Gson();
        // Parses like getDownloadBooks: an empty list when nothing is stored, and only the
        // elements read before an error on failure.
        if (loadJsonString != null && !loadJsonString.equals("")) {
            try {
                JSONArray jsonArray =new JSONArray(loadJsonString);
                for(int i=0;i<jsonArray.length();i++){
                    BookMark product = gson.fromJson(jsonArray.getString(i), BookMark.class);
                    temp.add(product);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return temp;
    }
    public static boolean isDownloadEnabled(Context context) {
        boolean isDownloadEnabled = false;
        try {
            final String DOWNLOAD_MANAGER_PACKAGE_NAME = "com.android.providers.downloads";
            // Asks for the enabled state of the system download provider package. An unknown
            // package throws, and the catch returns false.
            int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_MANAGER_PACKAGE_NAME);

            // All three disabled states report false, while the default or enabled states report
            // true.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                isDownloadEnabled = false;
            } else {
                isDownloadEnabled = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return isDownloadEnabled;
        }

        return isDownloadEnabled;
    }
}
