/*
 * Shows download progress as a ring progress bar, a percentage text and a rotating dot. The views
 * are looked up only in onCreate, so setProgress_loading and setProgressSuccess need the dialog to
 * be shown first, or their fields are still null. Each update is posted with a 100 ms delay onto a
 * view, so the change runs on that view's UI thread even when a download thread calls in. When the
 * ring reports that it is complete, the dot's animation stops and the dot is hidden.
 */
package com.taldetra.ar.fancytrip.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.view.widget.RingProgressBar;

public class FancytripLoadingDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept only so onCreate can load the rotate animation.
     */
    private Context context;
    //进度条
    private RingProgressBar progress_loading;
    //蓝色点动画
    private RelativeLayout blue_point_round;
    private TextView progress_count_text;

    /**
     * Works out the percent in double arithmetic before the cast, so 512 of 2048 gives 25. If
     * totalBytes is 0, the division gives NaN, which casts to 0, or Infinity, which casts to
     * Integer.MAX_VALUE.
     */
    public void setProgress_loading(final long downloadedSize, final long totalBytes) {
        final int percent = (int) ((double) downloadedSize / totalBytes * 100);
        progress_loading.postDelayed(new Runnable() {
            @Override
            public void run() {
                progress_loading.setProgress(percent);
            }
        }, 100);
        progress_count_text.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Produces text such as "512/2048(25% )".
                progress_count_text.setText(downloadedSize + "/" + totalBytes + "(" + percent + "% )");
            }
        }, 100);


    }

    // 设置下载成功
    public void setProgressSuccess() {
        // Posted with the same 100 ms delay as progress updates, which in general lets pending
        // ones run first so this final text is not replaced by a stale count.
        progress_count_text.postDelayed(new Runnable() {
            @Override
            public void run() {
                progress_loading.setProgress(100);
                progress_count_text.setText("资源下载完成");

            }
        }, 100);
    }

    public FancytripLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fancytrip_loading);
        progress_loading = (RingProgressBar) findViewById(R.id.progress_loading);
        blue_point_round = (RelativeLayout) findViewById(R.id.blue_point_round);
        progress_count_text = (TextView) findViewById(R.id.progress_count_text);
        // The dot starts spinning as soon as the dialog is created and keeps spinning until the
        // ring reports completion.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        if (anim != null) {
            blue_point_round.startAnimation(anim);
        } else {
            blue_point_round.setAnimation(anim);
            blue_point_round.startAnimation(anim);
        }

        progress_loading.setProgress(0);
        // The 100 ms delay lets the ring draw its full state before the dot disappears.
        progress_loading.setOnProgressListener(new RingProgressBar.OnProgressListener() {
            @Override
            public void progressToComplete() {
                blue_point_round.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        blue_point_round.clearAnimation();
                        blue_point_round.setVisibility(View.GONE);
                    }
                }, 100);

            }
        });
    }
}
