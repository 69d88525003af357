package com.youzan.androidsdk;

import android.content.Context;

/**
 * Stand-in for the Youzan SDK's page preloader. Pages are loaded when YouzanBrowser opens them,
 * so nothing is fetched ahead.
 */
public class YouzanPreloader {

    public static void preloadHtml(Context context, String url) {
    }
}
