/*
 * Binds a list of posts to rows showing the author, counts, time and a body that is URL-encoded
 * JSON for a Publish. The body appears as either a video player or an image grid backed by
 * DynamicGridAdapter, plus an optional audio clip. getView builds a fresh ItemHelper on each bind,
 * injects the row's views into it, and OnInit wires the clicks and calls Update to fill them. One
 * MediaPlayer serves all rows; itemHelper names the row whose bar follows it, and stopAudioPlaying
 * resets that row and frees the player. The first entry of a full load stays pinned on top across
 * appended pages.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.UtilTools;
import com.taldetra.ar.fancytrip.model.bean.Dynamic;
import com.taldetra.ar.fancytrip.model.bean.Publish;
import com.taldetra.ar.fancytrip.view.activity.DynamicShowMapActivity;
import com.taldetra.ar.fancytrip.view.base.ViewAdapter;
import com.taldetra.ar.fancytrip.view.utils.WindowManagerUtils;
import com.taldetra.ar.fancytrip.view.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import fancyTrip.library.FancyVideo.JCVideoPlayerStandard;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DynamicListAdapter extends ViewAdapter {
    private List<Dynamic> dynamics = new ArrayList<>();
    /**
     * Holds the first entry of the last setDateNotify load. setDateChanged reads its first
     * element, so a load with a non-null list must come before any append.
     */
    private List<Dynamic> HotDynamics = new ArrayList<>();
    /**
     * Receives the row position when a row's layout is tapped.
     */
    private DynamicItemOnClick itemOnClick;

    public DynamicListAdapter(AppCompatActivity activity, DynamicItemOnClick itemOnClick) {
        this.currentActivity = activity;
        this.itemOnClick = itemOnClick;
    }

    public interface DynamicItemOnClick{
        void onDynamicItemClick(int position);
    }
    /**
     * The one player for every row. A new tap releases the old one before creating another, so
     * only one clip plays at a time.
     */
    private MediaPlayer publishAudioPlayer;
    /**
     * The row whose progress bar and handler follow the shared player. It is set on an audio tap
     * and cleared by stopAudioPlaying.
     */
    public ItemHelper itemHelper ;

    /**
     * Holds one row's injected views and the state of one bind. getView makes a new one on each
     * bind, and the row's listeners keep it reachable, as does itemHelper while its audio plays.
     */
    private class ItemHelper {

        /**
         * Message codes for mHandler's progress loop: start resets, playing polls, ending clears.
         */
        private static final int AudioStart = 0;
        private static final int AudioPlaying = 1;
        private static final int AudioEnding = 2;
        @InjectView(R.id.dynamic_user_portrait)
        private CircleImageView dynamic_user_portrait;//动态用户头像
        @InjectView(R.id.dynamic_user_name)
        private TextView dynamic_user_name;//动态用户名
        @InjectView(R.id.dynamic_address)
        private TextView dynamic_address;//动态发布地址
        @InjectView(R.id.dynamic_publish_time)
        private TextView dynamic_publish_time;//动态发布时间
        @InjectView(R.id.dynamic_publish_content)
        private TextView dynamic_publish_content;//动态发布内容
        @InjectView(R.id.publish_audio_length)
        private TextView publish_audio_length;//动态发布音频长度
        @InjectView(R.id.publish_img_grid)
        private GridView publish_img_grid;//动态发布九宫格图片
        @InjectView(R.id.dynamic_video)
        private JCVideoPlayerStandard dynamic_video;//动态发布视频
        @InjectView(R.id.dynamic_thumbs_size)
        private TextView dynamic_thumbs_size;//动态点赞数
        @InjectView(R.id.dynamic_collection_size)
        private TextView dynamic_collection_size;//动态收藏数
        @InjectView(R.id.dynamic_transmit_size)
        private TextView dynamic_transmit_size;//动态分享数
        @InjectView(R.id.dynamic_comment_size)
        private TextView dynamic_comment_size;//动态评论数
        @InjectView(R.id.dynamic_audio)
        private LinearLayout dynamic_audio;//语音控制
        @InjectView(R.id.dynamic_audio_progress)
        private ProgressBar dynamic_audio_progress;//语音进度条
        @InjectView(R.id.item_dynamic_layout)
        private LinearLayout item_dynamic_layout;//动态列表Item
        private Dynamic dynamic = null;
        private DynamicGridAdapter gridAdapter;
        private Publish publish;
        private int audioProgress = 0;
        /**
         * Clip length in milliseconds from the player. It is stored in onPrepared and used as the
         * divisor for progress.
         */
        private double getDuration = 0;

        /**
         * Drives the audio bar on the main thread. AudioStart zeroes the bar and starts polling,
         * and AudioPlaying repeats every 300 ms until the value reaches 100. AudioEnding then
         * follows after 100 ms, zeroes the bar and drops all pending messages.
         */
        private Handler mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    case AudioStart:
                        audioProgress = 0;
                        dynamic_audio_progress.setProgress(audioProgress);
                        mHandler.sendEmptyMessage(AudioPlaying);
                        break;
                    case AudioPlaying:
                        // The bar shows the value computed on the previous tick, so it trails
                        // playback by one poll.
                        dynamic_audio_progress.setProgress(audioProgress);
                        Log.e("mHandler", "handleMessage: "+audioProgress );
                        if(audioProgress >= 100){
                            dynamic_audio_progress.setProgress(100);
                            mHandler.sendEmptyMessageDelayed(AudioEnding,100);
                        }else {
                            mHandler.sendEmptyMessageDelayed(AudioPlaying, 300);
                        }
                        // Progress is the share of the clip played, as a percent truncated to int.
                        // For example, 2500 ms into a 10000 ms clip gives 0.25 and then 25.
                        // stopAudioPlaying clears these messages before it releases and nulls the
                        // player read here.
                        double getCurrentPosition = publishAudioPlayer.getCurrentPosition();//当前播放时间
                        Log.e("mHandler", "getCurrentPosition: "+getCurrentPosition+"--"+getDuration );
                        double progress = (getCurrentPosition/getDuration);//得到当前运行时间占总时间的百分比
                        Log.e("mHandler", "audioProgress: "+progress );
                        audioProgress = (int) (progress*100);
                        Log.e("mHandler", "audioProgress: "+audioProgress );
                        break;
                    case AudioEnding:
                        audioProgress = 0;
                        dynamic_audio_progress.setProgress(audioProgress);
                        mHandler.removeCallbacksAndMessages(null);
                        break;
                }
                return false;
            }
        });



        /**
         * Each bind gives the grid a new DynamicGridAdapter sized from the screen metrics. The row
         * click forwards the position captured here, not the Dynamic.
         */
        public void OnInit(Dynamic dynamic,final int position) {
            this.dynamic = dynamic;
            //给gridView设置适配器
            gridAdapter = new DynamicGridAdapter(currentActivity,
                    WindowManagerUtils.setViewHeightByWindowManager(currentActivity));
            publish_img_grid.setAdapter(gridAdapter);

            item_dynamic_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemOnClick.onDynamicItemClick(position);
                }
            });
            Update();
        }

        //如果是视频的话获取第一帧的图片
        public Bitmap getVideoThumbnail(String videoPath) {
            Bitmap bitmap = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath, new HashMap());
                bitmap = retriever.getFrameAtTime();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        private void Update() {
            String logoUrl;
            // A head URL starting with http is used as is, and any other non-empty value is
            // appended to AppSetting.Qiniu_Domain. A null Dynamic, a null URL or an empty URL
            // shows the default icon.
            if (dynamic != null && dynamic.headurl != null) {
                if (dynamic.headurl.length() > 0) {
                    if (dynamic.headurl.startsWith("http")) {
                        logoUrl = dynamic.headurl;
                    } else {
                        logoUrl = AppSetting.Qiniu_Domain + dynamic.headurl;
                    }
                    try {
                        if (!logoUrl.isEmpty()) {
                            Glide.with(currentActivity).load(logoUrl)
                                    .placeholder(R.drawable.glide_loading_pic).error(R.drawable.glide_failed_pic)
                                    .into(dynamic_user_portrait);
                        } else {
                            dynamic_user_portrait.setImageResource(R.drawable.default_head_icon);
                        }
                    }catch (Exception e){
                        Log.e("Glide", "You cannot start a load for a destroyed activity");
                    }
                }else {
                    dynamic_user_portrait.setImageResource( R.drawable.default_head_icon);
                }
            }else {
                dynamic_user_portrait.setImageResource( R.drawable.default_head_icon);
            }
            if(dynamic != null){
                if (dynamic.nickname != null){
                    dynamic_user_name.setText(dynamic.nickname);
                }else {
                    dynamic_user_name.setText(" ");
                }
                // Appending "" turns each count into a String, so setText shows the number itself
                // instead of taking an int as a resource id.
                dynamic_comment_size.setText(dynamic.comment + "");
                dynamic_thumbs_size.setText(dynamic.praise + "");
                dynamic_collection_size.setText(dynamic.favor + "");
                dynamic_transmit_size.setText(dynamic.share + "");
                //解码文字
                String content = dynamic.content;
                try {
                    // Only the shown text is decoded; dynamic.content keeps the server's form, so
                    // a later bind, the detail and the map screen each decode it once.
                    content = URLDecoder.decode( dynamic.content.trim(), "UTF-8");
                    Log.e("转码", "Update: "+content);
                } catch (UnsupportedEncodingException e) {
                    Log.e("转码", "Update: "+e.getMessage() );
                }
                // The decoded content is parsed as JSON for a Publish. If decoding failed, the raw
                // content is parsed instead.
                try {
                    publish = new Gson().fromJson(content.trim(),Publish.class);
                    // Empty content parses to null; the row then shows a post with nothing in it.
                    if (publish == null) publish = new Publish();
                    // Video mode is chosen when haveVideo equals 0 and videoUrl is set. The grid
                    // is then hidden, and the player takes the video with the nickname in its
                    // title.
                    if(publish.haveVideo == 0L && publish.videoUrl != null){
                        dynamic_video.setVisibility(View.VISIBLE);
                        publish_img_grid.setVisibility(View.GONE);
                        //加载视频并显示缩略图
                        dynamic_video.setUp(publish.videoUrl
                                , 1, dynamic.nickname+"的动态");
                        Picasso.with(currentActivity).load(publish.videoUrl).into(dynamic_video.thumbImageView);
                    }else {
                        dynamic_video.setVisibility(View.GONE);
                        publish_img_grid.setVisibility(View.VISIBLE);
                        if(publish != null) {
                            if (publish.url!=null){
                                Log.e("---", "Update: "+publish.url );
                                // Comma-separated URLs become one cell each. One image takes one
                                // column, four take two columns for a 2 by 2 block, and any other
                                // count takes three; e.g. a,b,c,d gives four cells in two columns.
                                // String.split drops trailing empty strings, so "a," yields one
                                // entry and one column.
                                if (publish.url.contains(",")){
                                    List<String > list = Arrays.asList(publish.url.split(","));
                                    if (list.size() == 1){
                                        publish_img_grid.setNumColumns(1);
                                    }else if (list.size() == 4){
                                        publish_img_grid.setNumColumns(2);
                                    }else {
                                        publish_img_grid.setNumColumns(3);
                                    }

                                    gridAdapter.setPublishImage(list,publish.height,publish.width);
                                }else {
                                    List<String> list = new ArrayList<String>();
                                    list.add(publish.url);
                                    if (list.size() == 1){
                                        publish_img_grid.setNumColumns(1);
                                    }else if (list.size() == 4){
                                        publish_img_grid.setNumColumns(2);
                                    }else {
                                        publish_img_grid.setNumColumns(3);
                                    }

                                    gridAdapter.setPublishImage(list,publish.height,publish.width);
                                }
                        }
                        }
                        // Sizes the grid from its cell count and edge. Because the adapter is new
                        // on each bind, a post with a null url passes a count of 0.
                        WindowManagerUtils.setGridPrarm(currentActivity,publish_img_grid,gridAdapter.getCount(),gridAdapter.getItemSize());
                    }
                    dynamic_publish_content.setText(publish.text);
                    dynamic_address.setText(publish.address);
                    if (publish.audioUrl != null && !publish.audioUrl.equals("")) {
                        dynamic_audio.setVisibility(View.VISIBLE);
                        // The label is dynamic.audio cast to int, which drops any fraction, so
                        // 12.7 shows as 12s.
                        int length = (int) dynamic.audio;
                        publish_audio_length.setText(length + "s");
                    } else {
                        dynamic_audio.setVisibility(View.GONE);
                    }
                }catch (JsonSyntaxException ex){
                    // Malformed JSON skips the rest of this block, so the body, text, address and
                    // audio views keep what the recycled row last showed.
                    Log.e("帖子", "Update: "+ex.getMessage() );
                }
                // The time label uses the id's decimal digits minus the last five, passed with the
                // current time in seconds. For example, an id of 150000000012345 gives 1500000000.
                // If TimeStr2Str throws, the label keeps its default text.
                String item_time = dynamic.id + "";
                item_time = item_time.substring(0, item_time.length() - 5);
                String time_str = "刚刚";
                try {
                    time_str = UtilTools.TimeStr2Str((int) (System.currentTimeMillis() / 1000), item_time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dynamic_publish_time.setText(time_str);
            }
            // An audio tap first stops whichever row is playing and makes this row the tracked
            // one. It then prepares a new player asynchronously, so fetching the source does not
            // block the main thread.
            dynamic_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (publish.audioUrl != null) {
                        stopAudioPlaying();
                        itemHelper = ItemHelper.this;
                        Log.e("---", "onClick: "+publish.audioUrl );
                        // stopAudioPlaying releases the player only when itemHelper was set, so
                        // any player it left behind is released here before a new one is made.
                        if (publishAudioPlayer != null) {
                            publishAudioPlayer.release();
                            publishAudioPlayer = null;
                        }
                        publishAudioPlayer = new MediaPlayer();
                        publishAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Duration is read once the source is prepared, since it is
                                // unknown before then. The progress loop starts 100 ms later,
                                // while playback starts at once.
                                getDuration = publishAudioPlayer.getDuration();
                                mHandler.sendEmptyMessageDelayed(AudioStart,100);
                                publishAudioPlayer.start();
                            }
                        });
                        try {
                            publishAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            publishAudioPlayer.setDataSource(publish.audioUrl);
                            publishAudioPlayer.prepareAsync();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            dynamic_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The map screen receives the whole Dynamic as Gson JSON under the
                    // Dynamic_Show_Map key.
                    bundle.putString(Constants.BundleKey.Dynamic_Show_Map, new Gson().toJson(dynamic));
                    AppController.GetAppController()
                            .GotoActivity(currentActivity, DynamicShowMapActivity.class, bundle);
                }
            });
        }
    }

    /**
     * Resets the tracked row's bar and clears its handler before releasing the player, so no
     * queued poll reads the released player. It acts only when both a player and a tracked row
     * exist. Both fields end null, so a second call does nothing.
     */
    public void stopAudioPlaying(){
        if (publishAudioPlayer != null && itemHelper != null) {
            itemHelper.audioProgress = 0;
            itemHelper.dynamic_audio_progress.setProgress(itemHelper.audioProgress);
            itemHelper.mHandler.removeCallbacksAndMessages(null);
            if (publishAudioPlayer.isPlaying()) {
                publishAudioPlayer.pause();
                publishAudioPlayer.stop();
            }
            publishAudioPlayer.release();
            publishAudioPlayer = null;
            itemHelper = null;
        }
    }

    /**
     * Replaces the entry without notifying, so the caller must refresh the list. Every open list
     * hears of a post back from the detail screen; only the one whose row holds it takes it.
     */
    public void setDateNotifyItem(Dynamic d,int position){
        if (position < dynamics.size() && dynamics.get(position).equals(d)) {
            dynamics.remove(position);
            dynamics.add(position,d);
        }
    }

    /**
     * Removes the row at position if it holds d, then also removes one more entry equal to d if
     * the list still holds one.
     */
    public void deleteDateNotifyItem(Dynamic d,int position){
        if (position < dynamics.size() && dynamics.get(position).equals(d)) {
            dynamics.remove(position);
        }
        if (dynamics.contains(d)){
            dynamics.remove(d);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and pins its first entry: every entry equal to it is removed and one copy
     * is put back at index 0, so A,B,A,C becomes A,B,C. A non-null list needs at least one entry,
     * as get(0) is read, and null leaves the list empty.
     */
    public void setDateNotify(List<Dynamic> datas) {
        dynamics.clear();
        HotDynamics.clear();
        if(datas != null) {
            HotDynamics.add(datas.get(0));
            dynamics.addAll(datas);
            dynamics.removeAll(HotDynamics);
            dynamics.add(0,HotDynamics.get(0));
        }
        notifyDataSetChanged();
    }

    /**
     * Appends a page and keeps the pinned entry on top. Every copy of it is removed, including the
     * one at index 0, and a single copy is re-added. For example, A,B,C plus D,A becomes A,B,C,D.
     */
    public void setDateChanged(List<Dynamic> datas) {
        if(datas != null) {
            dynamics.addAll(datas);
            dynamics.removeAll(HotDynamics);
            dynamics.add(0,HotDynamics.get(0));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dynamics == null ? 0 : dynamics.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // No holder is kept in the tag. Each bind makes a new ItemHelper, injects this row's views
        // into it and sets every row listener again, so a recycled row's clicks are replaced.
        Dynamic dynamic = dynamics.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(currentActivity).inflate(R.layout.item_dynamic_layout, null);
        }
        ItemHelper itemHelper = new ItemHelper();
        Injector.get().injectCtlHelper(itemHelper, convertView);
        itemHelper.OnInit(dynamic,position);
        return convertView;
    }

    @Override
    public Dynamic getItem(int position) {
        return dynamics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the post's id rather than its position.
        return dynamics.get(position).id;
    }
}
