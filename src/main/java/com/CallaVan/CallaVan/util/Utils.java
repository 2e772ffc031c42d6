package com.CallaVan.CallaVan.util;

import android.content.Context;
import android.content.res.TypedArray;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Util Class
 */

public class Utils {

    public static boolean isEmpty(final String content){
        // Also true for the literal text "null" in any case, such as "NULL"; the last two checks
        // repeat the first ones.
        return content == null || content.length() == 0 || content.equalsIgnoreCase("null") || content.isEmpty() || content.equals("");
    }

    // 格式化日期
    public static String formatDate(long date) {
        // A new formatter on each call avoids sharing one SimpleDateFormat across threads; it uses
        // the default time zone and locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        return simpleDateFormat.format(new Date(date));
    }

    /* 解码 Unicode */
    public static String decodeUnicode(String dataStr) {
        final StringBuilder buffer = new StringBuilder(dataStr.length());
        char[] d = dataStr.toCharArray();
        for (int i = 0; i < d.length; i++) {
            final char c = d[i];
            // 只有后面还跟着完整的 uXXXX 时才尝试解码
            if (c == '\\' && i + 5 < d.length && d[i + 1] == 'u') {
                char letter = 0;
                for (int j = 0; j < 4; j++) {
                    char hex = Character.toLowerCase(d[i + 2 + j]);
                    if (!(('0' <= hex && hex <= '9') || ('a' <= hex && hex <= 'f'))) {
                        letter = 0;
                        break;
                    }
                    letter = (char) (letter | (Character.digit(hex, 16) << (3 - j) * 4));
                }
                if (letter > '\0') {
                    buffer.append(letter);
                    i += 5;
                    continue;
                }
            }
            buffer.append(c);
        }
        return buffer.toString();
    }

    public static String encodeUnicode(String str) {

        final StringBuilder buffer = new StringBuilder(str.length() * 3);
        char[] chars = str.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            if (c < '\u0100') {
                buffer.append(c);
            } else {
                buffer.append("\\u");
                buffer.append(Character.forDigit(c >>> 12 & 0xF, 16));
                buffer.append(Character.forDigit(c >>> 8 & 0xF, 16));
                buffer.append(Character.forDigit(c >>> 4 & 0xF, 16));
                buffer.append(Character.forDigit(c & 0xF, 16));
            }
        }
        return buffer.toString();
    }

    // 格式化时间
    public static String formatDuration(int duration) {
        duration = duration / 1000;
        // Minutes are taken modulo 60, so hours drop out: 3,725,000 ms is 3725 s, giving 62 % 60 =
        // 2 minutes and 5 s, shown as "02:05".
        return String.format("%02d:%02d", duration / 60 % 60, duration % 60);
    }

    // 检查URL是否可达
    public static boolean isUrlReachable(String urlString) {
        if (isEmpty(urlString))
            return false;
        HttpURLConnection con = null;
        boolean reachable = false;
        try {
            con = (HttpURLConnection) new URL(urlString).openConnection();
            // Only a 200 reply to HEAD counts as reachable. Any exception gives false, including
            // Android refusing network I/O on the main thread.
            con.setRequestMethod("HEAD");
            reachable = con.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            reachable = false;
        } finally {
            if (con != null)
                con.disconnect();
        }
        return reachable;
    }

    // 验证输入的是否是网址
    public static boolean isValidUrl(String url){
        // Requires an http or https scheme in any letter case; the pattern is compiled on every
        // call.
        Pattern patt = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$");
        return patt.matcher(url).matches();
    }

    // 获得ActionBar高度
    public static int getActionBarSize(Context context){
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // getDimension returns pixels, truncated here to int; it is 0 when the theme lacks the
        // attribute.
        int abSize = (int)a.getDimension(0, 0);
        a.recycle();
        return abSize;
    }
}
