/*
 * Shows a static about screen: onCreate sets the layout and title, hands the launching intent to
 * LaunchIntent, then runs the view injector. onNewIntent passes each later intent to LaunchIntent
 * without rebuilding the view.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;

public class AboutUSActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us, "三时旅行", false);
        LaunchIntent(getIntent());
        InitView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LaunchIntent(intent);
    }

    private void InitView() {
        Injector.get(this).inject();
    }
}
