/*
 * Lists Dynamic posts in an AdapterView with recycled rows and injected ViewHolders. Each row
 * shows the counters stored on the Dynamic, then URL-decodes its content and parses it with Gson
 * into a Publish that supplies the image, text, address and an optional audio URL. One MediaPlayer
 * held by the adapter plays a post's audio when its audio icon is tapped. The shown time comes
 * from the Dynamic's id with its last five digits removed, formatted by UtilTools.TimeStr2Str
 * against the current time in seconds.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.UtilTools;
import com.taldetra.ar.fancytrip.model.bean.Dynamic;
import com.taldetra.ar.fancytrip.model.bean.Publish;
import com.taldetra.ar.fancytrip.view.base.ViewAdapter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CollectFootlanAdapter extends ViewAdapter {
    private List<Dynamic> dynamicList = new ArrayList<>();
    /**
     * Shared by all rows and replaced on each audio tap, so at most one clip plays at a time.
     */
    private MediaPlayer publishAudioPlayer;

    public CollectFootlanAdapter(AppCompatActivity activity) {
        this.currentActivity = activity;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so the caller's later changes show up on
     * the next refresh; null becomes an empty list.
     */
    public void SetData(List<Dynamic> _list) {
        if (_list == null) {
            dynamicList = new LinkedList<>();
        } else {
            dynamicList = _list;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dynamicList.size();
    }

    @Override
    public Dynamic getItem(int i) {
        return dynamicList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Dynamic dynamic = dynamicList.get(i);
        ViewHolder holder = null;
        if (view == null) {
            view = View.inflate(currentActivity, R.layout.layout_collect_footlab_item, null);
            holder = new ViewHolder();
            holder.OnInit(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.SetData(dynamic);
        return view;
    }

    private class ViewHolder {
        @InjectView(R.id.dynamic_publish_address)
        private TextView dynamic_publish_address;

        @InjectView(R.id.dynamic_publish_logo)
        private ImageView dynamic_publish_logo;

        @InjectView(R.id.dynamic_thumbs_size)
        private TextView dynamic_thumbs_size;

        @InjectView(R.id.dynamic_collection_size)
        private TextView dynamic_collection_size;

        @InjectView(R.id.dynamic_transmit_size)
        private TextView dynamic_transmit_size;

        @InjectView(R.id.dynamic_comment_size)
        private TextView dynamic_comment_size;

        @InjectView(R.id.dynamic_publish_audio)
        private ImageView dynamic_publish_audio;

        @InjectView(R.id.dynamic_publish_content)
        private TextView dynamic_publish_content;

        @InjectView(R.id.dynamic_publish_title)
        private TextView dynamic_publish_title;

        @InjectView(R.id.dynamic_publish_time)
        private TextView dynamic_publish_time;

        /**
         * Reassigned on each successful parse; if parsing throws, it keeps the Publish from this
         * holder's previous bind.
         */
        private Publish publish;
        private Dynamic dynamic = null;

        public void OnInit(View view) {
            Injector.get().injectCtlHelper(this, view);
        }

        public void SetData(Dynamic dynamic) {
            this.dynamic = dynamic;
            if (dynamic != null) {
                if (dynamic.title != null) {
                    dynamic_publish_title.setText(dynamic.title);
                }
            }
            if (dynamic != null) {
                dynamic_comment_size.setText("" + dynamic.comment);
                dynamic_thumbs_size.setText("" + dynamic.praise);
                dynamic_collection_size.setText("" + dynamic.favor);
                dynamic_transmit_size.setText("" + dynamic.share);
            }
            // content must be non-null: it is trimmed and decoded without a check.
            String content = dynamic.content;
            try {
                // Only the shown text is decoded; dynamic.content keeps the server's form, so each
                // bind of the same item decodes it once.
                content = URLDecoder.decode(dynamic.content.trim(), "UTF-8");
                Log.e("解码", "Update: " + content);
            } catch (UnsupportedEncodingException e) {
                Log.e("转码", "Update: " + e.getMessage());
            }
            try {
                Log.e("content", "Update: " + content);
                // A JSON syntax error is logged and leaves the image, text, address and audio icon
                // as they were.
                publish = new Gson().fromJson(content.trim(), Publish.class);
                if (publish != null) {
                    if (publish.url != null) {
                        String logoUrl = "";
                        // URLs starting with "http" are used as they are; other values are
                        // prefixed with AppSetting.Qiniu_Domain.
                        if (publish.url.startsWith("http")) {
                            logoUrl = publish.url;
                        } else {
                            logoUrl = AppSetting.Qiniu_Domain + publish.url;
                        }
                        try {
                            if (!logoUrl.isEmpty()) {
                                Glide.with(currentActivity).load(logoUrl).placeholder(R.drawable.glide_loading_pic).error(R.drawable.glide_failed_pic).into(dynamic_publish_logo);
                            }
                        } catch (Exception e) {
                            Log.e("Glide", "You cannot start a load for a destroyed activity");
                        }
                    }
                }
                if (publish != null) {
                    dynamic_publish_content.setText(publish.text);
                    dynamic_publish_address.setText(publish.address);
                }
                // The audio icon shows only when the post carries an audio URL.
                if (publish != null && publish.audioUrl != null) {
                    dynamic_publish_audio.setVisibility(View.VISIBLE);
                } else {
                    dynamic_publish_audio.setVisibility(View.GONE);
                }
            } catch (JsonSyntaxException e) {
                Log.e("帖子", "Update: " + e.getMessage());
            }
            // The player belongs to the adapter, so starting audio in one row stops audio started
            // from any other row; the source is prepared in the background and plays once it is
            // ready.
            dynamic_publish_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's publish at tap time, so it plays the audio of whichever
                    // item the row currently shows.
                    if (publish.audioUrl != null) {
                        // The earlier player is stopped if playing and released before a new one
                        // is made, so no two players hold resources at once.
                        if (publishAudioPlayer != null) {
                            if (publishAudioPlayer.isPlaying()) {
                                publishAudioPlayer.stop();
                            }
                            publishAudioPlayer.release();
                            publishAudioPlayer = null;
                        }
                        publishAudioPlayer = new MediaPlayer();
                        publishAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                            }
                        });
                        try {
                            publishAudioPlayer.setDataSource(publish.audioUrl);

                            publishAudioPlayer.prepareAsync();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                }
            });
            // Uses the id's decimal text minus its last five characters as the post time; for
            // example 150000000012345 gives "1500000000", and an id shorter than five characters
            // makes substring throw.
            String source_id = dynamic.id + "";
            source_id = source_id.substring(0, source_id.length() - 5);

            // Shown when TimeStr2Str throws.
            String time = "刚刚";
            try {
                // The current time is passed as whole seconds, cast to int.
                time = UtilTools.TimeStr2Str((int) (System.currentTimeMillis() / 1000L), source_id);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            dynamic_publish_time.setText(time);
        }
    }
}
