/*
 * Shows the titled message detail screen. It passes both the starting intent and any later intent
 * from onNewIntent to LaunchIntent, and runs view injection once in onCreate.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;

public class MessageDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail,"消息详情",false);
        LaunchIntent(getIntent());
        InitView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LaunchIntent(intent);
    }

    private void InitView(){
        Injector.get(this).inject();
    }
}
