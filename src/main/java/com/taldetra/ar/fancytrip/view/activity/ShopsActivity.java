/*
 * Shop screen that shows the activity_task layout under the title 商店 and injects its views. A new
 * intent is passed to LaunchIntent from BaseActivity.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;

/**
 * 商店界面
 */
public class ShopsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_task, "商店", false);

        InitView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only later intents reach LaunchIntent; onCreate does not pass its starting intent there.
        LaunchIntent(intent);
    }

    private void InitView() {
        Injector.get(this).inject();

    }
}
