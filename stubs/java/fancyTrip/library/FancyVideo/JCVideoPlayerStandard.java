package fancyTrip.library.FancyVideo;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Stand-in for the video player widget: plays the url given to setUp in an Android VideoView.
 * Before playing it shows the title, the thumbnail (thumbImageView, filled by the caller) and a
 * play mark; a tap plays, a tap while playing pauses, and the thumbnail returns when the video ends.
 */
public class JCVideoPlayerStandard extends FrameLayout {
    public ImageView thumbImageView;
    private final VideoView videoView;
    private final TextView titleView;
    private final TextView playView;
    private String url;
    private boolean started = false;

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(16, 8, 16, 8);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        playView = new TextView(context);
        playView.setText("\u25B6");
        playView.setTextSize(40);
        playView.setTextColor(Color.WHITE);
        addView(playView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showCover();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
    }

    /** Sets the video to play; screen is the display mode (1: in the list), title is shown on top. */
    public void setUp(String url, int screen, String title) {
        if (started) {
            videoView.stopPlayback();
            started = false;
        }
        this.url = url;
        titleView.setText(title);
        showCover();
    }

    private void togglePlay() {
        if (url == null) {
            return;
        }
        if (videoView.isPlaying()) {
            videoView.pause();
            playView.setVisibility(VISIBLE);
            return;
        }
        if (!started) {
            videoView.setVideoPath(url);
            started = true;
        }
        thumbImageView.setVisibility(GONE);
        titleView.setVisibility(GONE);
        playView.setVisibility(GONE);
        videoView.start();
    }

    private void showCover() {
        thumbImageView.setVisibility(VISIBLE);
        titleView.setVisibility(VISIBLE);
        playView.setVisibility(VISIBLE);
    }
}
