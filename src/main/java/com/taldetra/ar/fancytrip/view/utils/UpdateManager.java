/*
 * Downloads an update package from a given URL and hands it to the system installer. checkUpdate
 * stores the URL and shows a loading dialog, then a short-lived thread builds an OkHttp call and
 * enqueues it. The response body is streamed into fancyTripApk.apk under the external files
 * directory. On success the dialog closes, and the package is installed only if its package name
 * and signatures match the running app, after which the app exits. Closing the dialog cancels the
 * call; failures other than that cancellation show a toast on the UI thread.
 */
package com.taldetra.ar.fancytrip.view.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.fileCache.CacheCatalog;
import com.taldetra.ar.fancytrip.view.dialog.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateManager {
    //下载APK的url
    private String updateUrl = null;
    public static final String TAG = "UpdateManager";

    /* 下载中 */

    private static final int DOWNLOAD = 1;

    /* 下载结束 */

    private static final int DOWNLOAD_FINISH = 2;
    //下载对话框
    private Dialog mDownloadDialog;

    /* 上下文 */
    private Context mContext;
    /* 下载保存路径 */
    private String mSavePath;



    /**
     * Created on the first download and reused afterwards; its dismiss listener is replaced on
     * every showDownloadDialog call.
     */
    private LoadingDialog myLoadingDialog = null;
    /** The download in flight; dismissing the loading dialog cancels it. */
    private Call downloadCall = null;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * 下载更新
     */
    public void checkUpdate(String updateUrl) {
        this.updateUrl = updateUrl;
        showDownloadDialog();
    }



    /**
     * 显示下载对话框
     */
    private void showDownloadDialog() {
        if(myLoadingDialog == null){
            myLoadingDialog = new LoadingDialog(mContext,"正在下载更新包，请稍后...");
            myLoadingDialog.setCanceledOnTouchOutside(false);
        }
        //显示加载对话框
        myLoadingDialog.show();
        //创建一个线程
        final Thread thread = new downloadApkThread();
        // The thread only builds and enqueues the call, then ends, so interrupting it later
        // affects only that short setup.
        thread.start();

        //设置监听
        myLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (thread != null) {
                    thread.interrupt(); // 中断线程
                }
                // The thread only starts the download, which OkHttp runs on its own threads: the
                // cancel is what stops it, so nothing is installed after the user closed the dialog.
                if (downloadCall != null) {
                    downloadCall.cancel();
                }
            }
        });
    }

    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                // Catches exceptions thrown while setting up the request; for example, OkHttp
                // rejects a malformed URL with IllegalArgumentException.
                downloadApkThread();
            } catch (Exception e) {
                e.getMessage();
            }

        }
    }

    /**
     * 下载apk文件
     */
    public void downloadApkThread() {
        //获取基目录
        mSavePath = CacheCatalog.getFilesExternalFilesDir(mContext);
        //get路径
        File file = new File(mSavePath);
        //判断文件是否存在
        if (!file.exists()) {
            //不存在就创建路径
            file.mkdir();
        }
        //创建一个文件
        File apkFile = new File(mSavePath, "fancyTripApk.apk");
        //创建请求
        Request request = new Request.Builder().url(updateUrl).build();
        // Kept in downloadCall so the dismiss listener can cancel it; every download uses a new
        // OkHttpClient.
        Call call = downloadCall = new OkHttpClient().newCall(request);
        //发送异步请求,相应里面是二进制数据
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //下载错误
                Log.e(TAG, e.toString());
                downloadFailed(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // An error reply is no package: it fails like a broken connection.
                    if (!response.isSuccessful()) {
                        // For example, a 404 reply throws IOException "code 404", which goes to
                        // the catch below and on to downloadFailed.
                        throw new IOException("code " + response.code());
                    }
                    is = response.body().byteStream();
                    // Overwrites any package left at the same path by an earlier download.
                    fos = new FileOutputStream(apkFile);
                    // Copies the body in 2048-byte chunks until read returns -1.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // 下载完成
                        if (myLoadingDialog != null) {
                            myLoadingDialog.dismiss();
                        }
                    // installApk rebuilds the path from mSavePath, which was set before the call
                    // was enqueued.
                    installApk();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                    downloadFailed(call);
                } finally {
                    // Both streams are closed on success and on failure alike; an error while
                    // closing is only logged.
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        });
    }

    /**
     * Closes the loading dialog and tells the user the download failed, on the UI thread. A
     * download the user cancelled by closing the dialog says nothing.
     */
    private void downloadFailed(Call call) {
        // Cancelling through the dismiss listener lands here from both onFailure and the
        // IOException path, and this return keeps it silent.
        if (call.isCanceled()) {
            return;
        }
        // The OkHttp callback runs on a worker thread, so the dialog and Toast work is posted to
        // the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                myLoadingDialog.dismiss();
                Toast.makeText(mContext, "更新包下载失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 安装APK文件
     */
    private void installApk() {
        File apkfile = new File(mSavePath, "fancyTripApk.apk");
        // A missing or mismatching package returns without installing and without a message; the
        // dialog is already dismissed by then.
        if (!apkfile.exists() || !isSignedAsInstalledApp(apkfile)) {
            return;
        }
        // 通过Intent安装APK文件

        Intent i = new Intent(Intent.ACTION_VIEW);
        //在新任务中启动
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        mContext.startActivity(i);
        AppController.GetAppController().activityController.AppExit(mContext);
    }

    /**
     * 校验APK包名与签名是否与当前应用一致
     */
    private boolean isSignedAsInstalledApp(File apkfile) {
        try {
            PackageManager pm = mContext.getPackageManager();
            // Signatures are read from the downloaded archive; a null result or empty signature
            // list fails the check.
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || installedInfo.signatures == null) {
                return false;
            }
            // The package name must equal the running app's own name.
            if (!mContext.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            // Arrays.equals compares the Signature arrays element by element, so the same signers
            // must appear in the same order.
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }
}
