/*
 * Broadcast receiver that compares each incoming intent's action with one custom broadcast action
 * string inside onReceive.
 */
package com.taldetra.ar.fancytrip.controllers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppBroadcastReceiver extends BroadcastReceiver {

    public AppBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.taldetra.ar.dreamlan.broadcast")) {
        }
    }
}
