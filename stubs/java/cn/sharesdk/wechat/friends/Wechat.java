package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's WeChat (chat with a friend) platform.
 */
public class Wechat extends Platform {
    public static final String NAME = "Wechat";
}
