/*
 * Shows the VIP notice screen titled "Vip消息通知" with its views injected; when this instance is
 * reused, each new intent goes to LaunchIntent instead of recreating the screen.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;

public class VipNoticeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_notice,"Vip消息通知",false);

        //UI Init
        InitView();
    }

    @Override
    protected void onNewIntent(Intent newIntent)
    {
        super.onNewIntent(newIntent);
        LaunchIntent(newIntent);

    }

    private  void InitView()
    {
        Injector.get(this).inject();
    }

}
