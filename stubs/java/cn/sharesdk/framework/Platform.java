package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK share platform. No share service is reached: a share that carries
 * something (text, an image or a link) is answered as the platform answers a share the user
 * confirmed (onComplete), a share that carries nothing gets onError. Results arrive on the main
 * thread.
 */
public class Platform {
    public static final int SHARE_WEBPAGE = 4;

    private static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    /**
     * No share service is reached and onCancel is never called, unlike ShareSDK, which opens the
     * share and reports a user's cancel through onCancel.
     */
    public void share(final ShareParams params) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        final boolean empty = params == null
                || (TextUtils.isEmpty(params.text) && TextUtils.isEmpty(params.imageUrl) && TextUtils.isEmpty(params.url));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (empty) {
                    l.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
                } else {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    /** What one share sends. */
    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String imageUrl;
        private String url;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
