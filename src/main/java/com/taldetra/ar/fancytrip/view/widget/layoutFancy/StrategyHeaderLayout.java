/*
 * Builds the header of a strategy detail page from a StrategyDetailInfo: titles, label chips, the
 * address, the straight-line distance from the app's location, a logo scaled to the screen width,
 * and an optional audio clip with a play control and a seek bar. createMusic stores the url, shows
 * the audio row and calls downloadThisAudio. Once the file is cached, downloadThisAudio points
 * strategyUrl at the local copy and prepares a MediaPlayer. A click either pauses or resumes a
 * track already in progress or builds a fresh player that starts when prepared. mHandler polls the
 * position every 500 ms, and audioProgress is the shared state that decides which branch a click
 * or a seek takes. stopAudioPlaying ends polling and releases the player.
 */
package com.taldetra.ar.fancytrip.view.widget.layoutFancy;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.fileCache.CacheCatalog;
import com.taldetra.ar.fancytrip.fileCache.musicCache.MusicDownloadUtil;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.StrategyDetailInfo;
import com.taldetra.ar.fancytrip.view.activity.StrategyDetailActivity;
import com.taldetra.ar.fancytrip.view.utils.WindowManagerUtils;

import java.io.IOException;

/*
*
*攻略详情页面头部的类
*
*/
public class StrategyHeaderLayout extends StrategyHolder {

    public static String TAG = "StrategyHeaderLayout";

    @InjectView(R.id.main_title)
    private TextView mainTitle;

    @InjectView(R.id.second_title)
    private TextView secondTitle;


    @InjectView(R.id.market_type)
    private LinearLayout market_type;

    @InjectView(R.id.strategy_address)
    private TextView strategy_address;

    @InjectView(R.id.strategy_distance)
    private TextView strategy_distance;

    @InjectView(R.id.logo)
    private ImageView imgLogo;

    //music reference

    @InjectView(R.id.music_strategy_layout)
    private RelativeLayout music_strategy_layout;

    @InjectView(R.id.music_strategy)
    private RelativeLayout music_strategy;

    /**
     * All code here treats the bar's progress as a percent of the track, from 0 to 100.
     */
    @InjectView(R.id.seek_music_strategy)
    private SeekBar seek_music_strategy;

    @InjectView(R.id.music_player_time)
    private TextView music_player_time;

    @InjectView(R.id.music_playing_progress)
    private TextView music_playing_progress;

    /**
     * Null until prepareMusic or a click creates a player, and null again after stopAudioPlaying;
     * mHandler reads it on every AudioPlaying tick.
     */
    private MediaPlayer strategyAudioPlayer;//攻略的音频播放
    /**
     * The source given to setDataSource. It holds the remote url from createMusic and is replaced
     * by the cached file path once that file exists. It is null when createMusic got no url, and
     * then clicks do nothing.
     */
    private String strategyUrl;
    /**
     * Percent played, from 0 to 100, mirrored to the seek bar. A value of 0 means not started or
     * finished, so the next click builds a new player instead of resuming.
     */
    private int audioProgress = 0;
    /**
     * Track length in milliseconds, read in onPrepared. It converts between milliseconds and
     * percent and feeds the total-time label.
     */
    private double getDuration = 0;
    /**
     * Message codes for mHandler. AudioStart resets progress and starts polling, AudioPlaying
     * updates progress and schedules itself again, and AudioEnding resets the display.
     */
    private final static int AudioStart = 0;
    private final static int AudioPlaying = 1;
    private final static int AudioEnding = 2;//音频播放完成


    /**
     * Used to inflate label views, to show toasts, as the Glide context and to read screen
     * metrics.
     */
    private Activity context = null;
    private Object dataObj = null;

    /**
     * The layout is inflated into rootView before the injection call, because that call receives
     * rootView.
     */
    public StrategyHeaderLayout(Activity context)
    {
        super();
        this.context = context;
        setViewLaunch(context,R.layout.layout_strategy_item_header);
        Injector.get().injectCtlHelper(this, rootView);
    }



    /**
     * Resets the seek bar and cancels every queued message before release, so no AudioPlaying tick
     * reaches the player after it is set to null. It pauses and stops only a playing player, and
     * does nothing when no player exists.
     */
    public void stopAudioPlaying(){
        if(strategyAudioPlayer != null){
            audioProgress = 0;
            seek_music_strategy.setProgress(audioProgress);
            mHandler.removeCallbacksAndMessages(null);
            if(strategyAudioPlayer.isPlaying()){
                strategyAudioPlayer.pause();
                strategyAudioPlayer.stop();
            }
            strategyAudioPlayer.release();
            strategyAudioPlayer = null;
        }
    }

    /**
     * Replaces any existing player with a new one and prepares it synchronously from strategyUrl.
     * The prepared listener only fills the duration and the time labels and does not start
     * playback. An IOException is printed and leaves the player unprepared.
     */
    public void prepareMusic(){
        if(strategyAudioPlayer != null){
            strategyAudioPlayer.release();
            strategyAudioPlayer = null;
        }
        strategyAudioPlayer = new MediaPlayer();
        strategyAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                getDuration = strategyAudioPlayer.getDuration();
                music_playing_progress.setText("00:00");
                // Example: a duration of 185000 ms gives 185 seconds, shown as 03:05.
                int time = (int)(getDuration/1000);
                music_player_time.setText(getMinuteBuSecond(time));
            }
        });
        try {
            strategyAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            strategyAudioPlayer.setDataSource(strategyUrl);
            strategyAudioPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty url hides the audio row and clears strategyUrl. Otherwise the row is shown,
     * the cache lookup or download starts, and new click and seek listeners are attached.
     */
    public void createMusic(String url){
        if(url != null && !url.equals("")){
            // Set before the download starts, so a click can play from the remote url right away.
            strategyUrl = url;
            music_strategy_layout.setVisibility(View.VISIBLE);
            downloadThisAudio(url);
            music_strategy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(strategyUrl == null){
                        return;
                    }
                    // A player with nonzero progress is mid-track. Pausing cancels polling first,
                    // and resuming restarts polling with an AudioPlaying message. At progress 0
                    // (never played, or reset by AudioEnding) the else branch builds a new player.
                    if(strategyAudioPlayer != null && audioProgress != 0){
                        if(strategyAudioPlayer.isPlaying()){
                            mHandler.removeCallbacksAndMessages(null);
                            strategyAudioPlayer.pause();
                        }else{
                            mHandler.sendEmptyMessage(AudioPlaying);
                            strategyAudioPlayer.start();
                        }

                    }else{
                        // A player prepared ahead, or one that played to its end, is let go first.
                        if(strategyAudioPlayer != null){
                            strategyAudioPlayer.release();
                        }
                        strategyAudioPlayer = new MediaPlayer();
                        strategyAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                getDuration = strategyAudioPlayer.getDuration();
                                // After 100 ms, AudioStart resets progress to 0 and begins the 500
                                // ms polling loop.
                                mHandler.sendEmptyMessageDelayed(AudioStart,100);
                                strategyAudioPlayer.start();
                            }
                        });
                        try {
                            strategyAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            strategyAudioPlayer.setDataSource(strategyUrl);
                            // Prepared off the UI thread, since strategyUrl may still be the
                            // remote url; onPrepared starts playback.
                            strategyAudioPlayer.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            seek_music_strategy.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Seeking acts only while paused. The handler's own setProgress calls during
                    // playback also reach this listener, and this check keeps them from seeking.
                    // After a track ends, the reset to 0 passes here and seeks the player back to
                    // the start.
                    if(strategyAudioPlayer == null || strategyAudioPlayer.isPlaying()){
                        return;
                    }
                    audioProgress = progress;
                    // Example: with a 200000 ms track and progress 25, seektime is 50000 ms and
                    // the label shows 00:50.
                    double seektime = (getDuration*progress)/100;
                    int time = (int)(seektime/1000);
                    music_playing_progress.setText(getMinuteBuSecond(time));
                    strategyAudioPlayer.seekTo((int)seektime);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // At progress 0 nothing has played yet, so there is nothing to pause.
                    if(strategyAudioPlayer == null || audioProgress == 0){
                        return;
                    }
                    if(strategyAudioPlayer.isPlaying()){
                        mHandler.removeCallbacksAndMessages(null);
                        strategyAudioPlayer.pause();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if(strategyAudioPlayer == null){
                        return;
                    }
                    // Whenever a player exists, releasing the thumb resumes playback and polling,
                    // even if the player was paused before the drag.
                    mHandler.sendEmptyMessage(AudioPlaying);
                    strategyAudioPlayer.start();
                }
            });
        }else{
            strategyUrl = null;
            music_strategy_layout.setVisibility(View.GONE);
        }
    }

    /**
     * An uncached file triggers a toast and a download. On success, strategyUrl points at the
     * cached copy and a player is prepared unless one already exists. A cached file is pointed at
     * and prepared at once. The progress and failure callbacks do nothing, so after a failed
     * download strategyUrl stays the remote url.
     */
    public void downloadThisAudio(final String strategyAudioUrl){
        if(!CacheCatalog.fileIsExists(strategyAudioUrl)){
            //如果没缓存
            Toast.makeText(context,"正在缓存音频",Toast.LENGTH_SHORT).show();
            MusicDownloadUtil.getInstance().download(strategyAudioUrl,  new MusicDownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String path) {
                    Toast.makeText(context,"音频缓存完成",Toast.LENGTH_SHORT).show();
                    // The path is rebuilt only when the cache now holds the file; it joins the
                    // music directory, the prefix and a name derived from the url with the mp3
                    // suffix.
                    if(CacheCatalog.fileIsExists(strategyAudioUrl)) {
                        String name = CacheCatalog.getNameFromUrl(strategyAudioUrl, CacheCatalog.mp3Suffix);
                        strategyUrl = CacheCatalog.getMusicExternalFilesDir(context) + "/" + CacheCatalog.mapViewGuideMusicPrefix + name;
                        Log.e(TAG, "playAudio: " + strategyUrl);
                    }
                    // A player the user already started from the remote url plays on; the next
                    // play from the start reads the cached file.
                    if(strategyAudioPlayer == null) {
                        prepareMusic();
                    }
                }

                @Override
                public void onDownloading(int progress) {

                }

                @Override
                public void onDownloadFailed() {

                }
            });
        }else{
            // This branch runs only when the outer test found the file, so this check repeats that
            // test.
            if(CacheCatalog.fileIsExists(strategyAudioUrl)) {
                String name = CacheCatalog.getNameFromUrl(strategyAudioUrl, CacheCatalog.mp3Suffix);
                strategyUrl = CacheCatalog.getMusicExternalFilesDir(null) + "/" + CacheCatalog.mapViewGuideMusicPrefix + name;
                Log.e(TAG, "playAudio: " + strategyUrl);
            }
            prepareMusic();
        }

    }



    /**
     * Expects a StrategyDetailInfo, and null data leaves every view unchanged. The label container
     * is emptied on each call, so repeated updates do not stack chips.
     */
    @Override
    public void UpdateContent(Object data) {
        dataObj = data;
        StrategyDetailInfo detailInfo = (StrategyDetailInfo)dataObj;
        if(detailInfo != null)
        {

            mainTitle.setText(detailInfo.title);
            secondTitle.setText(detailInfo.desc);

            market_type.removeAllViews();
            if(detailInfo.label != null)
            {
                for(StrategyDetailInfo.LabelData item : detailInfo.label)
                {
                    if(item != null)
                    {
                        // One chip is inflated for each non-null label and added in list order.
                        LinearLayout typeText = (LinearLayout) context.getLayoutInflater().inflate(R.layout.item_marker_type_text, null);
                        TextView attr = (TextView) typeText.findViewById(R.id.attr_1);
                        attr.setText(item.name);
                        market_type.addView(typeText);
                    }
                }
            }

            if(detailInfo.locationInfo != null)
            {
                // A null or empty address shows a fixed placeholder text instead.
                if(detailInfo.locationInfo.address != null && detailInfo.locationInfo.address.length() > 0) {
                    strategy_address.setText(""+detailInfo.locationInfo.address);
                }
                else {
                    strategy_address.setText("暂无固定位置");
                }

                // Latitude and longitude arrive as strings and are parsed here. The distance text
                // is left untouched when either one is missing.
                if(detailInfo.locationInfo.latitude != null && detailInfo.locationInfo.longitude != null)
                {
                    LatLng location = new LatLng(Double.parseDouble(detailInfo.locationInfo.latitude) ,Double.parseDouble(detailInfo.locationInfo.longitude));
                    if(location != null) {
                        // Straight-line distance in meters, truncated to int, measured to the
                        // LatLng of Controller.appLocation.
                        int distance = (int) AMapUtils.calculateLineDistance(location, Controller.appLocation.getLatLng());
                        // Example: 1500 m shows 1KM through integer division, while exactly 1000 m
                        // is shown in meters.
                        if(distance > 1000){
                            strategy_distance.setText(distance/1000+"KM");
                        }else{
                            strategy_distance.setText(distance+"米");
                        }
                    }
                }
            }


            if(detailInfo.logo != null)
            {
                // Glide shows the loading drawable until the image arrives and the failure
                // drawable if loading fails.
                Glide.with(context).load(detailInfo.logo.data).placeholder(R.drawable.glide_loading_pic).error(R.drawable.glide_failed_pic).into(imgLogo);
                // param is JSON holding the image's width and height. The maximum height keeps
                // that aspect at screen width; for example, 800x600 on a 1080 px screen gives 810.
                // A height of 0 skips the sizing.
                if(detailInfo.logo.param != null && !detailInfo.logo.param.isEmpty())
                {
                    Gson parser = new Gson();
                    StrategyDetailActivity.ImageParam param = parser.fromJson(detailInfo.logo.param, StrategyDetailActivity.ImageParam.class);
                    if(param.height != 0)
                    {
                        imgLogo.setAdjustViewBounds(true);
                        DisplayMetrics dm = WindowManagerUtils.setViewHeightByWindowManager(context);
                        float displayWidth = (float) dm.widthPixels;
                        int calc_height = (int) (((float) param.height)*displayWidth/((float) param.width));
                        imgLogo.setMaxHeight(calc_height);
                        imgLogo.setMaxWidth((int) displayWidth);
                    }
                }

            }
        }
    }



    //消息队列
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Runs on the looper of the thread that built this holder, and shares audioProgress
            // with the click and seek listeners.
            switch (message.what){
                case AudioStart: //第一次开始播放
                    audioProgress = 0;
                    seek_music_strategy.setProgress(audioProgress);
                    // Hands over to AudioPlaying at once.
                    mHandler.sendEmptyMessage(AudioPlaying);
                    break;
                case AudioPlaying://播放中

                    // The bar shows the percent from the previous tick, because audioProgress is
                    // updated below.
                    seek_music_strategy.setProgress(audioProgress);
                    double getCurrentPosition = strategyAudioPlayer.getCurrentPosition();
                    int time = (int)(getCurrentPosition/1000);
                    music_playing_progress.setText(getMinuteBuSecond(time));
                    // Integer percent of the track; for example, 45000 of 180000 ms gives 25.
                    audioProgress = (int)(getCurrentPosition/getDuration*100);
                    // At 100 percent the loop hands over to AudioEnding after 100 ms instead of
                    // scheduling itself again.
                    if(audioProgress >= 100){//播放完成
                        seek_music_strategy.setProgress(100);
                        mHandler.sendEmptyMessageDelayed(AudioEnding,100);
                    }else{
                        mHandler.sendEmptyMessageDelayed(AudioPlaying,500);
                    }
                    break;
                case AudioEnding://播放完成
                    audioProgress = 0;
                    seek_music_strategy.setProgress(audioProgress);
                    music_playing_progress.setText("00:00");
                    // Clears queued messages, so polling stays stopped until the next play.
                    mHandler.removeCallbacksAndMessages(null);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * Formats whole seconds as two-digit mm:ss, so 75 gives 01:15 and 9 gives 00:09. Minutes are
     * not capped, so 6000 gives 100:00.
     */
    public String getMinuteBuSecond(int time){
        String strMinAndSecond = "00:";
        StringBuilder sbTime = new StringBuilder();
        if (time >= 60) {
            int min = time / 60;
            int second = time % 60;
            String strMin = String.format("%1$02d", min);
            sbTime.append(strMin);
            String strSecond = String.format("%1$02d", second);
            sbTime.append(":").append(strSecond);
            strMinAndSecond = sbTime.toString();
        } else {
            String second = String.format("%1$02d", time);
            sbTime.append(strMinAndSecond).append(second);
            strMinAndSecond = sbTime.toString();
        }
        return strMinAndSecond;
    }
}
