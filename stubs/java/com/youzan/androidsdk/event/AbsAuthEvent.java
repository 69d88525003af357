package com.youzan.androidsdk.event;

import android.content.Context;

/**
 * Stand-in for the Youzan SDK's login event: a shop page asks the app for a login.
 */
public abstract class AbsAuthEvent {

    public abstract void call(Context context, boolean needLogin);
}
