/*
 * Shows an animated waiting logo for five seconds and then closes itself. Show starts it with
 * REORDER_TO_FRONT and a fade animation, so an existing instance is brought forward instead of
 * another being stacked.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 等待页面
 */
public class WaitingActivity extends BaseActivity {

    @InjectView(R.id.waiting_logo)
    private ImageView img_logo;

    public static void Show(Activity activity){
        Intent go = new Intent(activity,WaitingActivity.class);
        // If an instance already exists it is moved to the front and gets the intent in
        // onNewIntent, so onCreate and its five-second timer do not run again.
        go.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(go);
        activity.overridePendingTransition(R.anim.fade, R.anim.hold);
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_waiting);

        LaunchIntent(getIntent());

        InitView();
    }

    @Override
    protected void onNewIntent(Intent newIntent)
    {
        super.onNewIntent(newIntent);

        LaunchIntent(newIntent);

    }

    private void InitView() {
        Injector.get(this).inject();
        // Glide plays the waiting drawable as a GIF, first showing a thumbnail at 0.3 of full
        // size.
        Glide.with(this).load(R.drawable.waiting).asGif().thumbnail(0.3f).into(img_logo);
        Timer timer = new Timer();
        TimerTask twoGifTimerTask = new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        };
        // finish runs on the Timer's background thread 5000 ms after InitView, whether or not
        // anything else has happened.
        timer.schedule(twoGifTimerTask,5000);
    }
}
