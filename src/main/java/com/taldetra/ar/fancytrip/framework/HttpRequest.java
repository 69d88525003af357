/*
 * Static, blocking HTTP helpers that all share one OkHttpClient. sendGet and sendPost build a
 * request and pass it to execute, which returns the response body as text, while downloadFile
 * streams a body straight to a file. Each helper catches and logs its own errors, so callers get
 * an empty string or no file instead of an exception. Because every call blocks the calling
 * thread, none may run on the main thread.
 */
package com.taldetra.ar.fancytrip.framework;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 同步HTTP请求(需在工作线程调用)
 * 失败时返回空字符串，不返回null
 */
public class HttpRequest {
    private static final String TAG = "HttpRequest";

    /**
     * One client is created once and reused by every call, so all calls share its connections and
     * limits. A connect taking over 10 s, or a read pausing over 30 s, throws inside execute,
     * which then returns an empty string.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static String sendGet(String url) {
        Request request;
        try {
            // Request.Builder.url throws on a malformed URL, so building the request inside try
            // turns a bad address into the empty-string result.
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            Log.e(TAG, "sendGet: " + e.getMessage());
            return "";
        }
        return execute(request);
    }

    /**
     * 表单POST
     */
    public static String sendPost(String url, HashMap<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty field, so its key still appears in the form
                // body instead of being dropped.
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        Request request;
        try {
            request = new Request.Builder().url(url).post(builder.build()).build();
        } catch (Exception e) {
            Log.e(TAG, "sendPost: " + e.getMessage());
            return "";
        }
        return execute(request);
    }

    /**
     * 下载文件到localPath，失败时不留下文件
     */
    public static void downloadFile(String url, String localPath) {
        File file = new File(localPath);
        Response response = null;
        FileOutputStream out = null;
        try {
            Request request = new Request.Builder().url(url).build();
            response = client.newCall(request).execute();
            // A non-2xx status or a missing body returns before the FileOutputStream is opened, so
            // nothing is created or overwritten at localPath.
            if (!response.isSuccessful() || response.body() == null) {
                return;
            }
            InputStream in = response.body().byteStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            out = null;
        } catch (Exception e) {
            Log.e(TAG, "downloadFile: " + e.getMessage());
            // Reached when reading or writing fails mid-stream. The stream is closed first so the
            // partly written file can then be deleted.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
                out = null;
            }
            // Any failure removes the file, so a truncated download is never left at localPath.
            file.delete();
        } finally {
            // Runs on every path, including the early return for a failed status, so the
            // connection is always released.
            if (response != null) {
                response.close();
            }
        }
    }

    private static String execute(Request request) {
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (response.isSuccessful() && response.body() != null) {
                // string() reads the whole body into memory. Anything other than a successful
                // response with a body is logged with its status and URL, for example "code: 404
                // <url>", and falls through to return "".
                return response.body().string();
            }
            Log.e(TAG, "code: " + response.code() + " " + request.url());
        } catch (Exception e) {
            Log.e(TAG, "request: " + e.getMessage());
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return "";
    }
}
