package com.youzan.androidsdk;

import android.content.Context;

import com.youzan.androidsdk.basic.YouzanBasicSDKAdapter;

/**
 * Stand-in for the Youzan shop SDK's entry point. The shop pages are plain web pages in
 * YouzanBrowser, so there is nothing to set up.
 */
public class YouzanSDK {

    public static void init(Context context, String clientId, YouzanBasicSDKAdapter adapter) {
    }
}
