/*
 * Builds and fills the header of a comments list: the poster's portrait, name, time and address,
 * and the post body, which is either a video or an image grid, plus an optional voice clip. The
 * constructor inflates item_comments_header, injects the annotated fields, and wires up the grid
 * adapter and the audio click handler. setItemHeaderData then fills the views from a Dynamic whose
 * content is decoded into a Publish. Tapping the audio row plays the clip with a MediaPlayer while
 * mHandler polls its position to move the progress bar, and stopAudioPlaying tears that down.
 */
package com.taldetra.ar.fancytrip.view.widget.layoutFancy;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import com.taldetra.ar.fancytrip.view.adapter.DynamicGridAdapter;
import com.taldetra.ar.fancytrip.view.utils.WindowManagerUtils;
import com.taldetra.ar.fancytrip.view.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import fancyTrip.library.FancyVideo.JCVideoPlayerStandard;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommentsItemHeader {
    @InjectView(R.id.dynamic_user_portrait)
    private CircleImageView dynamic_user_portrait;
    @InjectView(R.id.dynamic_user_name)
    private TextView dynamic_user_name;
    @InjectView(R.id.dynamic_video)
    private JCVideoPlayerStandard dynamic_video;
    @InjectView(R.id.publish_img_grid)
    private GridView publish_img_grid;
    private DynamicGridAdapter gridAdapter;
    @InjectView(R.id.dynamic_publish_content)
    private TextView dynamic_publish_content;
    @InjectView(R.id.dynamic_publish_time)
    private TextView dynamic_publish_time;
    @InjectView(R.id.dynamic_address)
    private TextView dynamic_address;

    @InjectView(R.id.dynamic_audio)
    private LinearLayout dynamic_audio;
    @InjectView(R.id.publish_audio_length)
    private TextView publish_audio_length;
    @InjectView(R.id.dynamic_audio_progress)
    private ProgressBar dynamic_audio_progress;

    /**
     * Holds the post decoded by the most recent successful bind. The audio click handler reads
     * audioUrl from it, so a tap plays the clip of the last post that decoded.
     */
    private Publish publish = null;

    private Activity context;
    public View viewItemHeader;

    public CommentsItemHeader(Activity context) {
        this.context = context;
        viewItemHeader = View.inflate(context, R.layout.item_comments_header, null);
        // The @InjectView fields are used right after this call, so it has to run before the
        // adapter and the click listener are set up.
        Injector.get().injectCtlHelper(this, viewItemHeader);

        gridAdapter = new DynamicGridAdapter(context, WindowManagerUtils.setViewHeightByWindowManager(context));
        publish_img_grid.setAdapter(gridAdapter);

        dynamic_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a post with a non-empty audioUrl plays. Otherwise the tap does nothing.
                if (publish != null
                        && publish.audioUrl != null
                        && !publish.audioUrl.equals("")) {
                    // Any earlier player is released first, so a second tap starts the clip over
                    // with a fresh player rather than running two at once.
                    if (publishAudioPlayer != null) {
                        publishAudioPlayer.release();
                        publishAudioPlayer = null;
                    }
                    publishAudioPlayer = new MediaPlayer();
                    publishAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // The duration is read only once the player is prepared, and it
                            // becomes the divisor of the progress percentage. AudioStart is posted
                            // 100 ms later, after playback has started.
                            getDuration = publishAudioPlayer.getDuration();
                            mHandler.sendEmptyMessageDelayed(AudioStart, 100);
                            publishAudioPlayer.start();
                        }
                    });
                    // If setDataSource throws an IOException, the exception is only printed, so
                    // the tap plays nothing and the bar does not move.
                    try {
                        publishAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        publishAudioPlayer.setDataSource(publish.audioUrl);
                        // Prepared off the UI thread; onPrepared starts the clip.
                        publishAudioPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private MediaPlayer publishAudioPlayer;
    /**
     * Message codes for mHandler's progress loop. AudioStart resets the bar, AudioPlaying repaints
     * it and reschedules itself, and AudioEnding clears the bar and the queue.
     */
    private static final int AudioStart = 0;
    private static final int AudioPlaying = 1;
    private static final int AudioEnding = 2;
    /**
     * Percentage from 0 to 100 shown on the bar, recomputed on each AudioPlaying tick.
     */
    private int audioProgress = 0;
    /**
     * Clip length in milliseconds, stored as a double so the division in AudioPlaying is
     * fractional rather than integer.
     */
    private double getDuration = 0;

    /**
     * Does nothing when no player exists. Otherwise it resets the bar and drops every pending
     * mHandler message before releasing the player, so no AudioPlaying tick runs against a
     * released player.
     */
    public void stopAudioPlaying() {
        if (publishAudioPlayer != null) {
            audioProgress = 0;
            dynamic_audio_progress.setProgress(audioProgress);
            mHandler.removeCallbacksAndMessages(null);
            if (publishAudioPlayer.isPlaying()) {
                publishAudioPlayer.pause();
                publishAudioPlayer.stop();
            }
            publishAudioPlayer.release();
            publishAudioPlayer = null;
        }
    }

    /**
     * The handler is bound to the Looper of the thread that constructs this header. The callback
     * returns false, so Handler.handleMessage also runs afterwards.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case AudioStart:
                    audioProgress = 0;
                    dynamic_audio_progress.setProgress(audioProgress);
                    mHandler.sendEmptyMessage(AudioPlaying);
                    break;
                case AudioPlaying:
                    // The bar shows the value computed on the previous tick, because audioProgress
                    // is recomputed below after rescheduling. The display therefore trails by one
                    // 300 ms tick.
                    dynamic_audio_progress.setProgress(audioProgress);

                    Log.e("mHandler", "handleMessage: " + audioProgress);
                    // Once a tick has measured 100 or more, AudioPlaying is no longer rescheduled.
                    // AudioEnding follows 100 ms later and resets the bar to 0.
                    if (audioProgress >= 100) {
                        dynamic_audio_progress.setProgress(100);
                        mHandler.sendEmptyMessageDelayed(AudioEnding, 100);
                    } else {
                        mHandler.sendEmptyMessageDelayed(AudioPlaying, 300);
                    }

                    double getCurrentPosition = publishAudioPlayer.getCurrentPosition();
                    Log.e("mHandler", "getCurrentPosition: " + getCurrentPosition + "--" + getDuration);
                    // Worked example: 2700 ms into a 9000 ms clip gives 0.3, which is stored as
                    // 30. The int cast truncates, so the value reaches 100 only when the position
                    // is at least the duration.
                    double progress = getCurrentPosition / getDuration;
                    Log.e("mHandler", "audioProgress: " + progress);
                    audioProgress = (int) (progress * 100);
                    Log.e("mHandler", "audioProgress: " + audioProgress);

                    break;
                case AudioEnding:
                    audioProgress = 0;
                    dynamic_audio_progress.setProgress(audioProgress);
                    // Passing null clears every queued message and callback on this handler, which
                    // ends the loop.
                    mHandler.removeCallbacksAndMessages(null);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * A null dynamic leaves every view unchanged.
     */
    public void setItemHeaderData(final Dynamic dynamic) {
        if (dynamic != null) {
            if (dynamic != null && dynamic.headurl != null && dynamic.headurl.length() > 0) {
                String logoUrl;
                // A headurl starting with "http" is used as it is. Any other value is appended to
                // the Qiniu_Domain prefix.
                if (dynamic.headurl.startsWith("http")) {
                    logoUrl = dynamic.headurl;
                } else {
                    logoUrl = AppSetting.Qiniu_Domain + dynamic.headurl;
                }

                // Glide throws when its activity has already been destroyed. The catch only logs,
                // so binding carries on with the other views.
                try {
                    if (!logoUrl.isEmpty())
                        Glide.with(context).load(logoUrl)
                                .placeholder(R.drawable.glide_loading_pic)
                                .error(R.drawable.glide_failed_pic)
                                .into(dynamic_user_portrait);
                } catch (Exception e) {
                    Log.e("Glide", "You cannot start a load for a destroyed activity");
                }
            }
            dynamic_user_name.setText(dynamic.nickname);

            try {
                // content holds the post as URL-encoded JSON. On malformed JSON the catch is taken
                // and publish keeps its previous value. An empty or missing content parses to
                // null and shows as a post with no text, pictures or voice.
                publish = new Gson().fromJson(URLDecoder.decode(dynamic.content == null ? "" : dynamic.content.trim(), "UTF-8"), Publish.class);
                if (publish == null) publish = new Publish();
                // This branch is taken when haveVideo is 0 and a videoUrl is present. The video
                // player is shown, the image grid is hidden, and the same URL is given to Picasso
                // for the thumbnail.
                if (publish.haveVideo == 0 && publish.videoUrl != null) {
                    dynamic_video.setVisibility(View.VISIBLE);
                    publish_img_grid.setVisibility(View.GONE);

                    dynamic_video.setUp(publish.videoUrl, 1
                            , dynamic.nickname + "的动态");
                    Picasso.with(context).load(publish.videoUrl).into(dynamic_video.thumbImageView);

                } else {
                    dynamic_video.setVisibility(View.GONE);
                    publish_img_grid.setVisibility(View.VISIBLE);

                    if (publish != null && publish.url != null) {
                        Log.e("---", "Update: " + publish.url);
                        // url holds comma-separated image addresses. One item gives 1 column,
                        // exactly four give a 2×2 grid, and any other count gives 3 columns. For
                        // example, "a,b,c,d" gives two columns, while "a," splits to one item
                        // because split drops trailing empty strings.
                        if (publish.url.contains(",")) {
                            List<String> list = Arrays.asList(publish.url.split(","));
                            if (list.size() == 1) {
                                publish_img_grid.setNumColumns(1);
                            } else if (list.size() == 4) {
                                publish_img_grid.setNumColumns(2);
                            } else {
                                publish_img_grid.setNumColumns(3);
                            }
                            gridAdapter.setPublishImage(list, publish.height, publish.width);
                        } else {
                            // A url with no comma becomes a one-item list shown in a single
                            // column.
                            List<String> list = new ArrayList<>();
                            list.add(publish.url);
                            if (list.size() == 1) {
                                publish_img_grid.setNumColumns(1);
                            } else if (list.size() == 4) {
                                publish_img_grid.setNumColumns(2);
                            } else {
                                publish_img_grid.setNumColumns(3);
                            }
                            gridAdapter.setPublishImage(list, publish.height, publish.width);
                        }
                    }
                    // This runs even when url is null, in which case this call did not update the
                    // adapter.
                    WindowManagerUtils.setGridPrarm(context, publish_img_grid, gridAdapter.getCount(), gridAdapter.getItemSize());
                }
                dynamic_publish_content.setText(publish.text);
                dynamic_address.setText(publish.address);

                if (publish.audioUrl != null && !publish.audioUrl.equals("")) {
                    dynamic_audio.setVisibility(View.VISIBLE);
                    // The clip length comes from dynamic.audio, cast to int, so any fraction is
                    // dropped before "s" is appended.
                    publish_audio_length.setText((int) dynamic.audio + "s");
                } else {
                    dynamic_audio.setVisibility(View.GONE);
                }
            } catch (JsonSyntaxException | UnsupportedEncodingException e) {
                Log.e("帖子", "Update: " + e.getMessage());
            }

            // The id with its last five characters removed is used as the time string; for
            // example, id 1234567890 gives "12345". The id must have at least five characters, or
            // substring throws.
            String time = (dynamic.id + "").substring(0, (dynamic.id + "").length() - 5);
            String time_str = "刚刚";
            // If formatting throws, the label keeps its default "刚刚". The current time is passed
            // in seconds, cast to int.
            try {
                time_str = UtilTools.TimeStr2Str((int) (System.currentTimeMillis() / 1000), time);
            } catch (Exception e) {

            }
            dynamic_publish_time.setText(time_str);

            // The listener is replaced on every bind, so a tap opens the map activity with the
            // Dynamic from the latest call, serialised to JSON in the bundle.
            dynamic_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.BundleKey.Dynamic_Show_Map, new Gson().toJson(dynamic));
                    AppController.GetAppController().GotoActivity(context, DynamicShowMapActivity.class, bundle);
                }
            });
        }
    }
}
