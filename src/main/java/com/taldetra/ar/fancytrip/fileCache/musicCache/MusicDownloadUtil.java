/*
 * Downloads an audio file over OkHttp into the music cache folder and reports back on the main
 * thread. download first derives the target file and the request, then enqueues the call.
 * onResponse streams the body into a ".download" sibling, posts whole percentages as they change,
 * and renames the finished file over the target. Any failure, before or during the transfer,
 * removes the temporary file and posts onDownloadFailed, so each call posts exactly one of success
 * or failure.
 */
package com.taldetra.ar.fancytrip.fileCache.musicCache;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taldetra.ar.fancytrip.fileCache.CacheCatalog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 导览音频下载：保存为 音乐目录/Guide_Music_xxx.mp3，回调在主线程
 */
public class MusicDownloadUtil {
    private static final String TAG = "MusicDownloadUtil";
    /**
     * Created lazily on the first getInstance call and then shared, along with its single
     * OkHttpClient.
     */
    private static MusicDownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;
    private final Handler mainHandler;

    public static MusicDownloadUtil getInstance() {
        if (downloadUtil == null) {
            downloadUtil = new MusicDownloadUtil();
        }
        return downloadUtil;
    }

    private MusicDownloadUtil() {
        okHttpClient = new OkHttpClient();
        // Bound to the main looper, so every listener call runs on the UI thread rather than on
        // OkHttp's callback thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * @param url      下载地址
     * @param listener 下载监听
     */
    public void download(final String url, final OnDownloadListener listener) {
        final File file;
        final Request request;
        try {
            // Errors here, such as a url that Request.Builder rejects, are caught below and
            // reported as a failure without any network call.
            String name = CacheCatalog.getNameFromUrl(url, CacheCatalog.mp3Suffix);
            file = new File(CacheCatalog.getMusicExternalFilesDir(null), CacheCatalog.mapViewGuideMusicPrefix + name);
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            Log.e(TAG, "download: " + e.getMessage());
            postFailed(listener);
            return;
        }
        // enqueue runs the call on OkHttp's own threads, so download returns at once.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: " + e.getMessage());
                postFailed(listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // 先写临时文件，完成后再改名，未下完的文件不会被当成缓存
                File tempFile = new File(file.getPath() + ".download");
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    ResponseBody body = response.body();
                    // A non-2xx status or a missing body becomes an IOException, which sends the
                    // flow to the failure branch with the status code in the log.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("code " + response.code());
                    }
                    is = body.byteStream();
                    // -1 when the server gives no length; then no progress is reported, only the
                    // final result.
                    long total = body.contentLength();
                    fos = new FileOutputStream(tempFile);
                    byte[] buf = new byte[2048];
                    int len;
                    long sum = 0;
                    int lastProgress = -1;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Posted only when the whole percent changes. Example: a total of 4096
                            // read in 2048-byte chunks posts 50 and then 100.
                            final int progress = (int) (sum * 100 / total);
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onDownloading(progress);
                                    }
                                });
                            }
                        }
                    }
                    fos.flush();
                    // Closed and nulled before the rename, so the file is complete on disk and
                    // finally does not close it again.
                    fos.close();
                    fos = null;
                    // Any older copy is deleted so the target name is free for the rename.
                    if (file.exists()) {
                        file.delete();
                    }
                    if (!tempFile.renameTo(file)) {
                        throw new IOException("rename failed");
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(file.getPath());
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "onResponse: " + e.getMessage());
                    // The partial file is removed so that a later run does not find it.
                    tempFile.delete();
                    postFailed(listener);
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The response is closed on every path, which releases its connection.
                    response.close();
                }
            }
        });
    }

    /**
     * Called both before the request and from OkHttp's thread; the post moves the listener call to
     * the main thread either way.
     */
    private void postFailed(final OnDownloadListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed();
            }
        });
    }

    public interface OnDownloadListener {
        /**
         * 下载成功，path为保存的文件路径
         */
        void onDownloadSuccess(String path);

        /**
         * 下载进度(0-100)
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed();
    }
}
