package com.taldetra.ar.fancytrip.view.mapMarkerPopup;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.PopupWindow;

import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.fileCache.CacheCatalog;
import com.taldetra.ar.fancytrip.fileCache.musicCache.MusicDownloadUtil;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionItem;

import java.io.IOException;

/**
 * Base popup that owns one MediaPlayer for marker audio; each instance registers itself for the
 * stop-audio event when it is constructed, and leaves it in destroy.
 */
public class MarkerBasePopup extends PopupWindow implements MessageDispatch.IMessageHandler<Constants.EventMsg>{
	private MediaPlayer publishAudioPlayer; //闲置广播播放音乐
    @Override
    public void Exec(Constants.EventMsg ev, Object args) {
        // The player is stopped if it is playing and released, so one still preparing never
        // starts.
        switch (ev) {
            case eColseArStopMarkerAudio:
                if (publishAudioPlayer != null) {
                    if (publishAudioPlayer.isPlaying()) publishAudioPlayer.stop();
                    publishAudioPlayer.release();
                    publishAudioPlayer = null;
                }
                break;
        }
    }

    public MarkerBasePopup(){
       //点击返回按钮,关闭音频播放
        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(Constants.EventMsg.eColseArStopMarkerAudio,this);
    }

    /**
     * Leaves the dispatcher; the owner calls it when it lets the popup go, so the dispatcher does
     * not hold the popup and its activity.
     */
    public void destroy(){
        AppController.GetAppController().GetMsgDispatcher().unregisterHandler(this);
    }
	
	
	/**
	 * Does nothing when mp3 is null or empty. Any earlier player is released first, so a popup
	 * holds at most one player.
	 */
	public void playAudio(final RegionItem regionItem){
        //点击播动态语音播放
        if(regionItem.mp3 !=null && regionItem.mp3.length()>0){
            Log.e("---","onClick: "+regionItem.mp3);
            if(publishAudioPlayer != null) {
                publishAudioPlayer.release();
                publishAudioPlayer = null;
            }
            publishAudioPlayer=new MediaPlayer();
            // Playback starts from the prepared callback, not directly after prepare().
            publishAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    publishAudioPlayer.start();
                }
            });
            try {
                publishAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // A cached copy is read from the music files dir as the prefix plus the name taken
                // from the URL. Otherwise the URL is streamed and a download of the same URL
                // starts alongside.
                if(CacheCatalog.fileIsExists(regionItem.mp3)){
                    String name = CacheCatalog.getNameFromUrl(regionItem.mp3, CacheCatalog.mp3Suffix);
                    Log.e("音频名字","playAudio: "+ name );
                    publishAudioPlayer.setDataSource(CacheCatalog.getMusicExternalFilesDir(null)+"/"+CacheCatalog.mapViewGuideMusicPrefix+name);
                }else {
                    publishAudioPlayer.setDataSource(regionItem.mp3);
                    MusicDownloadUtil.getInstance().download(regionItem.mp3, new MusicDownloadUtil.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess(String Path) {
                            Log.e("MP3缓存","onDownloadSuccess: "+ Path);
                        }
                        @Override
                        public void onDownloading(int progress) {
                            Log.e( "MP3缓存","onDownloading: "+progress );
                        }
                        @Override
                        public void onDownloadFailed() {
                            Log.e("MP3缓存","onDownloadFailed: "  );
                        }
                    });
                }
                // Prepared off the UI thread, since the source may be the remote url.
                publishAudioPlayer.prepareAsync();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }
	
	/**
	 * Like the event handler, this stops a playing player and releases any, preparing ones too.
	 */
	public void stopAudio(){
		Log.e("MarkerBasePopup","onDismiss: ");
		if(publishAudioPlayer != null) {
			if (publishAudioPlayer.isPlaying()) publishAudioPlayer.stop();
			publishAudioPlayer.release();
			publishAudioPlayer = null;
		}
	}

}
