/*
 * Plays the guide audio attached to the map region the user is in. After `OnInit` subscribes it to
 * `ePlayerAudioForStrategy`, each incoming `RegionItem` with an mp3 becomes the current region.
 * Its file is downloaded to the cache if needed, then loaded into a new `MediaPlayer` that is
 * prepared asynchronously. Playback starts only in the prepared callback, and only when guide mode
 * is on, playback is requested and the app is in the foreground. The on/off choice is saved in
 * preferences so it survives restarts, while the request flag is reset by every stop or pause.
 */
package com.taldetra.ar.fancytrip.controllers;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.fileCache.CacheCatalog;
import com.taldetra.ar.fancytrip.fileCache.musicCache.MusicDownloadUtil;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionItem;
import com.taldetra.ar.fancytrip.view.utils.SPUtils;

import java.io.IOException;

public class StrategyAudioPlayerStatus implements MessageDispatch.IMessageHandler<Constants.EventMsg> {
    private static String TAG = "StrategyAudioPlayer";
    private RegionItem regionItem;
    private MediaPlayer strategyAudioPlayer;
    private Toast mToast;
    public boolean strategyAudioPlayerOpen = false;//记录是否开启导览模式
    public boolean isNeedAudioPlayer = false;//记录是否需要导览模式
    private int strategyAudioPlayerDuration = 0;


    @Override
    public void Exec(Constants.EventMsg msg, Object params) {
        switch (msg) {
            case ePlayerAudioForStrategy:
                Log.e(TAG, "Exec: 筛选完成" + new Gson().toJson(params));
                RegionItem regionItem = (RegionItem)params;
                setRegionItem(regionItem);
                break;
        }
    }

    public void downloadThisAudio(final String strategyAudioUrl) {
        // The cache is checked by URL. A cached file skips the download and builds the player at
        // once.
        if (!CacheCatalog.fileIsExists(strategyAudioUrl)) {
            Toast.makeText(AppController.GetAppController().getApplicationContext(), "导览音频努力加载中...", Toast.LENGTH_SHORT).show();
            MusicDownloadUtil.getInstance().download(strategyAudioUrl,  new MusicDownloadUtil.OnDownloadListener(){
                @Override
                public void onDownloadSuccess(String path) {
                    Log.e(TAG, "onDownloadSuccess: "+ path );

                    // `createAudioPlayer` looks in the cache again, so it finds the file that was
                    // just downloaded.
                    createAudioPlayer(strategyAudioUrl);
                    Toast.makeText(AppController.GetAppController().getApplicationContext(), "导览音频加载成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onDownloading(int progress) {
                    Log.e(TAG, "onDownloading: "+ progress);
                }

                @Override
                public void onDownloadFailed() {
                    Log.e(TAG, "onDownloadFailed: ");
                    // Clearing the current region means that the next event for the same region
                    // counts as new and tries the download again.
                    regionItem = null ;
                    Toast.makeText(AppController.GetAppController().getApplicationContext(), "导览音频加载失败", Toast.LENGTH_SHORT).show();
                }

            });
        } else {
            createAudioPlayer(strategyAudioUrl);
        }
    }

    public void setRegionItem(RegionItem regionItem) {
        // A region with the same id as the current one is ignored, so repeated events do not
        // restart its audio. A null item, or one without an mp3, drops the region and releases the
        // player.
        if (regionItem != null && regionItem.mp3 != null) {
            if (this.regionItem != null) {
                if (this.regionItem.id != regionItem.id) {
                    this.regionItem = regionItem ;
                    downloadThisAudio(regionItem.mp3);
                }
            }else {
                this.regionItem = regionItem ;
                downloadThisAudio(regionItem.mp3);
            }
            Log.e("---","景点音频: "+regionItem.mp3);
        }else {
            this.regionItem = null ;
            if(strategyAudioPlayer != null){
                strategyAudioPlayer.release();
                strategyAudioPlayer = null;
            }
            Log.e("---","景点音频: "+null);
        }
    }

    /**
     * Must be called once before region events arrive. It also restores the saved guide-mode flag,
     * which is false when nothing was stored.
     */
    public void OnInit()
    {
        AppController.GetAppController().GetMsgDispatcher()
                .registerMsgHandler(Constants.EventMsg.ePlayerAudioForStrategy, this);
        Log.e(TAG, "OnInit: --" + strategyAudioPlayerOpen);
        strategyAudioPlayerOpen = SPUtils.getBoolean(AppController.GetAppController().getApplicationContext(),
                "strategyAudioPlayerOpen", false);
        Log.e(TAG, "OnInit: ==" + strategyAudioPlayerOpen);
    }

    public void createAudioPlayer(String strategyAudioUrl){
        Log.e(TAG, "createAudioPlayer: ");
        // Only one player exists at a time. The old one is released before its replacement is
        // made.
        if(strategyAudioPlayer != null){
            strategyAudioPlayer.release();
            strategyAudioPlayer = null;
        }
        strategyAudioPlayer =  new MediaPlayer();
        strategyAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.e(TAG, "onPrepared: " );
                // All three conditions are read when preparation finishes, not when the player was
                // created, so stopping in the meantime prevents the start.
                if (strategyAudioPlayerOpen && !AppController.GetAppController().isBackground()) {
                    if(isNeedAudioPlayer) {
                        strategyAudioPlayer.start();
                        Log.e(TAG, "onPrepared: -start");
                        AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.eMapStrategyAudioPlayer, regionItem);
                    }
                }
            };
        });
        strategyAudioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "onError: " + what +"==="+extra);
                // Returning false marks the error as unhandled by this listener.
                return false;
            }
        });

        strategyAudioPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "onInfo: " + what +"==="+extra);
                return false;
            }
        });

        try {
            strategyAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // If the file is not cached, the new player gets no data source and is never prepared,
            // so nothing plays.
            if (CacheCatalog.fileIsExists(strategyAudioUrl)) {
                String mMusicID = CacheCatalog.getNameFromUrl(strategyAudioUrl, CacheCatalog.mp3Suffix);
                Log.e(TAG, "playAudio: " + mMusicID);
                // The local path is the music cache directory, a slash, the guide-music prefix and
                // the name derived from the URL with the mp3 suffix.
                strategyAudioPlayer.setDataSource(CacheCatalog.getMusicExternalFilesDir(null) + "/" + CacheCatalog.mapViewGuideMusicPrefix + mMusicID);
                strategyAudioPlayer.prepareAsync();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns guide mode off and saves that choice, so `OnInit` restores it as off. Then it stops
     * playback.
     */
    public void closeAudioPlayer() {
        Log.e(TAG, "closeAudioPlayer: ");
        strategyAudioPlayerOpen = false;
        SPUtils.saveBoolean(AppController.GetAppController().getApplicationContext(), "strategyAudioPlayerOpen", strategyAudioPlayerOpen);

        stopAudioPlayer();
    }

    public void stopAudioPlayer(){
        Log.e(TAG, "stopAudioPlayer: ");
        // Clearing the request flag keeps a later prepared player from starting until
        // `seekAudioPlayer` or `startAudioPlayer` sets it again.
        isNeedAudioPlayer = false;
        if(strategyAudioPlayer != null){
            if(strategyAudioPlayer.isPlaying()){
                strategyAudioPlayer.stop();
                strategyAudioPlayer.release();
                strategyAudioPlayer = null;
            }else {
                strategyAudioPlayer.release();
                strategyAudioPlayer = null;
            }
        }
    }

    public boolean getAudioPlayerStatus(){
        // Reports false when no player exists.
        return strategyAudioPlayer != null ? strategyAudioPlayer.isPlaying() :false;
    }

    public void pauseAudioPlayer(){
        Log.e(TAG, "pauseAudioPlayer: ");
        // Pausing releases the player just as stopping does, so the position is lost and resuming
        // rebuilds playback from the start.
        stopAudioPlayer();
    }

    public void seekAudioPlayer() {
        Log.e(TAG, "seekAudioPlayer: ");
        // Unlike `startAudioPlayer`, this sets only the request flag, so audio plays only if guide
        // mode was already on. With no current region audio, it sends `eScreenPlayerAudioData`
        // with "0".
        isNeedAudioPlayer = true;
        if (regionItem != null && regionItem.mp3 != null) {
            createAudioPlayer(regionItem.mp3);
        }else {
            AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.eScreenPlayerAudioData, "0");
        }
    }

    public void startAudioPlayer(){
            Log.e(TAG, "startAudioPlayer");
            // Turns guide mode on and saves it, then plays the current region's audio or sends "0"
            // when there is none.
            strategyAudioPlayerOpen = true;
            isNeedAudioPlayer = true;
            SPUtils.saveBoolean(AppController.GetAppController().getApplicationContext(), "strategyAudioPlayerOpen", strategyAudioPlayerOpen);
            if(regionItem != null && regionItem.mp3 != null){
                createAudioPlayer(regionItem.mp3);
            }else {
                AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.eScreenPlayerAudioData, "0");
            }
    }
}
