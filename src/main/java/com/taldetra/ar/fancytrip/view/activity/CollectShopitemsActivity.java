/*
 * Displays a collected-items screen with just its layout and title. onCreate forwards the launch
 * intent and runs the view injector, and onNewIntent forwards later intents to LaunchIntent
 * without other changes.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;

public class CollectShopitemsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_shopitems, "收藏 - 商品", false);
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
