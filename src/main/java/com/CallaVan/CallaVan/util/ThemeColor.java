/*
 * Looks up one color attribute in the application's own manifest theme, not the caller's current
 * theme, falling back to a default when the theme does not define it.
 */
package com.CallaVan.CallaVan.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;

/**
 * 获取当前主题颜色
 */

public class ThemeColor {

    /**
     * 获取当前主题颜色
     */
    public static int getThemeColor(Context context, int attrId, int defaultColor) {
        // If the package lookup fails, the method returns this 0, not defaultColor.
        int themeColor = 0;

        try {
            String packageName = context.getPackageName();
            // A fresh package context carries no activity theme, so setTheme below applies exactly
            // the application theme.
            Context contextPackage = context.createPackageContext(packageName, 0);
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            contextPackage.setTheme(applicationInfo.theme);
            Resources.Theme theme = contextPackage.getTheme();
            TypedArray typedArray = theme.obtainStyledAttributes(new int[] { attrId });
            // getColor returns defaultColor when the attribute is absent from the theme.
            themeColor = typedArray.getColor(0, defaultColor);
            // The TypedArray is recycled only after the color has been read from it.
            typedArray.recycle();
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        return themeColor;
    }

}
