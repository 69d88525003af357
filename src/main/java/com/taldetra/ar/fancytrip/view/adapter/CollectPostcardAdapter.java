/*
 * Feeds a list view with saved post entries. Each row view inflates item_collection_dynamic once,
 * fills its widgets through annotation injection in a ViewHolder kept as the view's tag, and is
 * refilled from a Dynamic on every getView. Binding loads the author avatar with Glide, writes the
 * counters, and URL-decodes the post's content string. Gson then parses that string into a Publish
 * for the cover image, text, address and audio icon, and a relative time is derived from the id.
 * One MediaPlayer field on the adapter is shared by all rows, so starting audio in one row
 * releases the player started from another.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.taldetra.ar.fancytrip.view.widget.CircleImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * currentActivity comes from ViewAdapter; the constructor has to set it before any getView,
 * because inflation and Glide loads use it.
 */
public class CollectPostcardAdapter extends ViewAdapter {

    public CollectPostcardAdapter(AppCompatActivity context) {
        currentActivity = context;
    }

    /**
     * The adapter's own copy of the rows: the setters copy into it, so later changes to the
     * caller's list don't show until the next set call.
     */
    private List<Dynamic> dynamics = new ArrayList<Dynamic>();

    /**
     * Replaces every row, for a first page or a refresh; an empty argument empties the list.
     */
    public void setDateNotify(List<Dynamic> dynamics) {
        this.dynamics.clear();
        this.dynamics.addAll(dynamics);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows for a further page; duplicates aren't filtered.
     */
    public void setDateChanged(List<Dynamic> dynamics) {
        this.dynamics.addAll(dynamics);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dynamics == null ? 0 : dynamics.size();
    }

    @Override
    public Dynamic getItem(int position) {
        return dynamics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return dynamics.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Dynamic dynamic = dynamics.get(position);
        ViewHolder holder = null;
        // Inflation and injection happen only when there is no recycled view; a reused view brings
        // its holder in the tag, so widget lookup is paid once per row view.
        if (convertView == null) {
            convertView = View.inflate(currentActivity, R.layout.item_collection_dynamic, null);
            holder = new ViewHolder();
            holder.OnInit(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.SetData(dynamic);
        return convertView;
    }

    private class ViewHolder {
        @InjectView(R.id.dynamic_publish_user)
        private CircleImageView dynamic_publish_user;//用户头像
        @InjectView(R.id.dynamic_publish_user_name)
        private TextView dynamic_publish_user_name;//用户名
        @InjectView(R.id.dynamic_publish_title)
        private TextView dynamic_publish_title;//发布标题
        @InjectView(R.id.dynamic_publish_logo)
        private ImageView dynamic_publish_logo;//标题图片
        @InjectView(R.id.dynamic_publish_time)
        private TextView dynamic_publish_time;//时间
        @InjectView(R.id.dynamic_publish_content)
        private TextView dynamic_publish_content;//内容
        @InjectView(R.id.dynamic_publish_audio)
        private ImageView dynamic_publish_audio;//语音
        @InjectView(R.id.dynamic_comment)
        private TextView dynamic_comment;//评论数量
        @InjectView(R.id.dynamic_thumbs_up)
        private TextView dynamic_thumbs_up;//点赞
        @InjectView(R.id.dynamic_collection)
        private TextView dynamic_collection;//收藏
        @InjectView(R.id.dynamic_share)
        private TextView dynamic_share;//分享
        @InjectView(R.id.dynamic_publish_address)
        private TextView dynamic_publish_address;

        /**
         * Both fields are overwritten by binding; the audio listener reads publish at click time,
         * so it plays the entry most recently parsed for this row view.
         */
        private Dynamic dynamic = null;
        private Publish publish;

        public void OnInit(View convertView) {
            // Fills the @InjectView fields from convertView; this must run before SetData, whose
            // widget calls would otherwise hit null fields.
            Injector.get().injectCtlHelper(this, convertView);//使用注解找到这个类中的控件
        }

        public void SetData(Dynamic dynamic) {
            this.dynamic = dynamic;
            // A URL starting with "http" (which also covers https) is used as is; anything else is
            // a path prefixed with AppSetting.Qiniu_Domain, e.g. "u/1.jpg" becomes that domain
            // plus "u/1.jpg". A null or empty headurl shows default_head_icon.
            if (dynamic != null && dynamic.headurl != null) {
                if (dynamic.headurl.length() > 0) {
                    String logoUrl = "";
                    if (dynamic.headurl.startsWith("http")) {
                        logoUrl = dynamic.headurl;
                    } else {
                        logoUrl = AppSetting.Qiniu_Domain + dynamic.headurl;
                    }
                    // Glide.with throws for a destroyed activity; the catch logs it so a late bind
                    // doesn't crash the list.
                    try {
                        if (!logoUrl.isEmpty()) {
                            Glide.with(currentActivity).load(logoUrl).placeholder(R.drawable.glide_loading_pic).error(R.drawable.glide_failed_pic).into(dynamic_publish_user);
                        } else {
                            dynamic_publish_user.setImageResource(R.drawable.default_head_icon);
                        }
                    } catch (Exception e) {
                        Log.e("Glide", "You cannot start a load for a destroyed activity");
                    }
                } else {
                    dynamic_publish_user.setImageResource(R.drawable.default_head_icon);
                }
            } else {
                dynamic_publish_user.setImageResource(R.drawable.default_head_icon);
            }
            // A null name or title leaves the text the reused row view already had.
            if (dynamic != null && dynamic.nickname != null) {
                dynamic_publish_user_name.setText(dynamic.nickname);
            }
            if (dynamic != null && dynamic.title != null) {
                dynamic_publish_title.setText(dynamic.title);
            }
            if (dynamic != null) {
                // Appending "" hands setText a String whatever the counter fields' types are.
                dynamic_comment.setText(dynamic.comment + "");
                dynamic_thumbs_up.setText(dynamic.praise + "");
                dynamic_collection.setText(dynamic.favor + "");
                dynamic_share.setText(dynamic.share + "");
            }

            // Content arrives URL-encoded and has to be decoded before Gson can parse it as JSON.
            // Only the parsed text is decoded; dynamic.content keeps the server's form, so each
            // bind decodes it once.
            String content = dynamic.content;
            try {
                // Decoding turns %XX sequences and "+" into characters, e.g.
                // "%7B%22text%22%3A%22hi%22%7D" becomes {"text":"hi"}; if UTF-8 were unsupported,
                // the raw string is parsed instead.
                content = URLDecoder.decode(dynamic.content.trim(), "UTF-8");
                Log.e("解码", "Update: " + content);
            } catch (UnsupportedEncodingException e) {
                Log.e("转码", "Update: " + e.getMessage());
            }

            try {
                Log.e("content", "Update: " + content);
                // Gson returns null for empty input, which the null checks below cover; malformed
                // JSON jumps to the JsonSyntaxException catch and skips the rest of this block.
                publish = new Gson().fromJson(content.trim(), Publish.class);//将json格式的字符串dynamic转化为对象
                if (publish != null && publish.url != null) {
                    String publishImg = "";
                    if (publish.url.startsWith("http")) {
                        publishImg = publish.url;
                    } else {
                        publishImg = AppSetting.Qiniu_Domain + publish.url;
                    }
                    //文章封面
                    try {
                        if (!publishImg.isEmpty()) {
                            Glide.with(currentActivity).load(publishImg).placeholder(R.drawable.glide_loading_pic).error(R.drawable.glide_failed_pic).into(dynamic_publish_logo);
                        }
                    } catch (Exception e) {
                        Log.e("Glide", "You cannot start a load for a destroyed activity");
                    }
                }
                if (publish != null) {
                    dynamic_publish_content.setText(publish.text);//文章文本内容
                    dynamic_publish_address.setText(publish.address);
                }
                // The icon shows only when the parsed post has an audioUrl; the click handler
                // repeats the check because it runs later, against whatever publish holds then.
                if (publish != null && publish.audioUrl != null) {
                    dynamic_publish_audio.setVisibility(View.VISIBLE);
                } else {
                    dynamic_publish_audio.setVisibility(View.GONE);
                }
            } catch (JsonSyntaxException e) {

                Log.e("帖子", "Update: " + e.getMessage());

            }

            // A new listener is set on every bind, replacing the one from the row's previous
            // entry.
            dynamic_publish_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (publish != null && publish.audioUrl != null) {
                        // Stops and releases the shared player first, so two rows never play over
                        // each other and the old native player is freed.
                        if (publishAudioPlayer != null) {
                            if (publishAudioPlayer.isPlaying()) {
                                publishAudioPlayer.stop();
                            }
                            publishAudioPlayer.release();
                            publishAudioPlayer = null;
                        }
                        publishAudioPlayer = new MediaPlayer();
                        // start() waits for this callback because calling it before preparation
                        // completes puts a MediaPlayer into its error state.
                        publishAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                            }
                        });
                        try {
                            publishAudioPlayer.setDataSource(publish.audioUrl);
                            // prepareAsync() returns at once; the player starts once the source is
                            // ready to play.
                            publishAudioPlayer.prepareAsync();
                        } catch (IOException e) {
                            // A bad or unreachable source is only printed; no playback starts and
                            // the new player stays unprepared.
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Drops the last five characters of the id's decimal string and passes the rest, with
            // the current time in seconds, to UtilTools.TimeStr2Str; e.g. id 1234567890123 gives
            // "12345678". If that call throws, "刚刚" stays.
            String time = (dynamic.id + "").substring(0, (dynamic.id + "").length() - 5);
            String time_str = "刚刚";
            try {
                time_str = UtilTools.TimeStr2Str((int) (System.currentTimeMillis() / 1000), time);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            dynamic_publish_time.setText(time_str);
        }

        /**
         * Reads the default display's metrics and returns its width in pixels.
         */
        public int setViewHeightByWindowManager(Activity context) {
            WindowManager manager = context.getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);
            int width = outMetrics.widthPixels;
            int heightPixels = outMetrics.heightPixels;
            return width;
        }
    }

    /**
     * Lives on the adapter, so every ViewHolder shares one player; it stays allocated after
     * playback and is released only when an audio icon is tapped again.
     */
    private MediaPlayer publishAudioPlayer;
}
