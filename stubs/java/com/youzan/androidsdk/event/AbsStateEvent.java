package com.youzan.androidsdk.event;

import android.content.Context;

/**
 * Stand-in for the Youzan SDK's page state event: a page has finished loading.
 */
public abstract class AbsStateEvent {

    public abstract void call(Context context);
}
