package com.youzan.androidsdk.event;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Youzan SDK's file chooser event: a shop page asks for a file; the app starts
 * the intent and hands the result back through YouzanBrowser.receiveFile with the same code.
 */
public abstract class AbsChooserEvent {

    public abstract void call(Context context, Intent intent, int requestCode) throws ActivityNotFoundException;
}
