/*
 * Shows a full-screen, transparent popup with a hold-to-record button and a progress bar. Pressing
 * the button forwards the ACTION_DOWN event to MakeAudioCallBack and starts a Handler loop that
 * raises the bar by 2 every 300 ms. Releasing forwards ACTION_UP, resets the bar, stops the loop
 * and dismisses the popup. When the counter reaches its cap, the loop sends a synthetic ACTION_UP
 * to the button, so a long press ends through the same release branch.
 */
package com.taldetra.ar.fancytrip.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;

/**
 * 所有语音发布提示浮窗
 */

public class PublishAudioDialog extends PopupWindow {

    private Context context;
    private MakeAudioCallBack audioCallBack;
    private View mPopView;
    /**
     * Step counter shown on the bar; it rises by 2 per tick and is set to 0 on release.
     */
    private int audioProgress = 0;
    private static final int MSG_CODE = 0;

    @InjectView(R.id.dynamic_make_audio)
    private Button dynamic_make_audio;
    @InjectView(R.id.dismiss)
    private TextView dismiss;
    @InjectView(R.id.audio_progress)
    private ProgressBar audio_progress;

    /**
     * Each tick shows the counter, then either reschedules itself 300 ms later or, at 102 or
     * above, ends recording. Starting at 0 after the first 100 ms delay, it reaches 102 on the
     * 52nd tick, about 100 + 51 × 300 = 15,400 ms after the press.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_CODE) {

                audio_progress.setProgress(audioProgress);
                Log.e("进度", "onTick: " + audioProgress);

                if (audioProgress >= 102) {
                    audio_progress.setProgress(100);
                    // Dispatches a generated ACTION_UP at a point inside the button, so the touch
                    // listener below runs its release branch.
                    dynamic_make_audio.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, dynamic_make_audio.getLeft() + 40, dynamic_make_audio.getTop() + 40, 0));
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_CODE, 300);
                }
                audioProgress += 2;
                return true;
            }
            return false;
        }
    });

    public PublishAudioDialog(Context context, MakeAudioCallBack audioCallBack) {
        super(context);
        this.context = context;
        this.audioCallBack = audioCallBack;
        init(context);
        setPopupWindow();
    }

    private void init(Context context) {
        this.mPopView = LayoutInflater.from(context).inflate(R.layout.dialog_publish_audio, null);
        Injector.get().injectCtlHelper(this, mPopView);

        // Returning true consumes every touch, so the button's own click handling never sees it;
        // the callback gets both the down and the up event and must tell them apart by action.
        dynamic_make_audio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        audioCallBack.onMakeAudioSuccess(event);
                        startAudio();
                        break;
                    case MotionEvent.ACTION_UP:
                        audioProgress = 0;
                        audio_progress.setProgress(0);
                        audioCallBack.onMakeAudioSuccess(event);
                        // Drops any pending tick so the loop stops once the popup is dismissed.
                        mHandler.removeCallbacksAndMessages(null);
                        dismiss();

                        break;
                }
                return true;
            }
        });
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PublishAudioDialog.this.dismiss();
            }
        });
    }

    /**
     * The first tick fires 100 ms after the press.
     */
    public void startAudio() {
        mHandler.sendEmptyMessageDelayed(MSG_CODE, 100);
    }

    /**
     * Covers the whole screen, is not focusable and has a transparent background.
     */
    private void setPopupWindow() {
        this.setContentView(mPopView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(false);
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);
    }


    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Called on both press and release with the raw MotionEvent.
     */
    public interface MakeAudioCallBack {
        void onMakeAudioSuccess(MotionEvent event);
    }

}
