/*
 * Pairs a package name with its icon, as collected by SystemUtil.getInstalledMapApps.
 */
package com.taldetra.ar.fancytrip.view.utils;

import android.graphics.drawable.Drawable;

/**
 * 已安装应用的信息：包名和图标
 */
public class AppInfo {
    private String packageName;
    private Drawable appIcon;

    public AppInfo(String packageName, Drawable appIcon) {
        this.packageName = packageName;
        this.appIcon = appIcon;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }
}
