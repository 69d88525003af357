package com.youzan.androidsdk.basic;

/**
 * Stand-in for the Youzan SDK's basic-mode adapter, passed to YouzanSDK.init.
 */
public class YouzanBasicSDKAdapter {
}
