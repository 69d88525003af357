/*
 * Draws the app under a transparent status bar on Lollipop and later. A placeholder view at the
 * top of the page is sized to the status bar and given the page colour. On older versions the
 * placeholder collapses to height 0 but still gets its colour.
 */
package com.taldetra.ar.fancytrip.view.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：状态栏透明，由页面顶部的占位控件填充状态栏高度和颜色
 */
public class StatusBarUtils {

    public static void setStatusBarTheme(Activity activity, View statusBarView, int colorRes) {
        if (activity == null) {
            return;
        }
        boolean immersive = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (immersive) {
            Window window = activity.getWindow();
            // Translucent status is cleared and system bar backgrounds are enabled; both are
            // needed before setStatusBarColor takes effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the content reach under the bar, which is
            // why the placeholder must be sized.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 浅色背景用深色状态栏文字
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(flags);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        if (statusBarView != null) {
            ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
            if (params != null) {
                // The placeholder takes the bar's height only when the content is drawn under it;
                // otherwise 0, since the system draws the bar above the content.
                params.height = immersive ? getStatusBarHeight(activity) : 0;
                statusBarView.setLayoutParams(params);
            }
            // ContextCompat resolves the colour resource, so colorRes must be a colour resource
            // id.
            statusBarView.setBackgroundColor(ContextCompat.getColor(activity, colorRes));
        }
    }

    private static int getStatusBarHeight(Activity activity) {
        // Looks up the platform dimension by name; when it is missing, getIdentifier returns 0 and
        // the height falls back to 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
