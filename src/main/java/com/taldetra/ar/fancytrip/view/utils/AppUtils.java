/*
 * Reads the app's display label from its ApplicationInfo through the PackageManager, and the app's
 * own package name from the context.
 */
package com.taldetra.ar.fancytrip.view.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtils {

    /**
     * 应用名称
     */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = context.getApplicationInfo();
        return pm.getApplicationLabel(info).toString();
    }

    /**
     * 应用包名
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
