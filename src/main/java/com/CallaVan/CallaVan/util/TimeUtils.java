package com.CallaVan.CallaVan.util;

/**
 * Date and time formatting.
 */
public class TimeUtils {

    // 格式化日期, 同 Utils.formatDate
    public static String formatDate(long date) {
        return Utils.formatDate(date);
    }
}
