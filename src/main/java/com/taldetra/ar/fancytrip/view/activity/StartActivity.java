/*
 * Startup gate that runs two checks in parallel and opens MainActivity only when both have
 * finished. One check is the app update request; the other copies bundled resources from assets
 * when they are not yet on disk. Each path sets its own flag and then dispatches startApp, and
 * Exec on startApp starts the app only when both flags are true. Alongside this, onCreate logs in
 * a stored tourist player id or fetches a token for the device in the background. The token result
 * is only logged and does not hold up startup.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.model.bean.TokenRequest;
import com.taldetra.ar.fancytrip.model.bean.updateAppData;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;
import com.taldetra.ar.fancytrip.view.dialog.UpdateAppDialog;
import com.taldetra.ar.fancytrip.view.interfaceAll.DialogCallBack;
import com.taldetra.ar.fancytrip.view.utils.SPUtils;
import com.taldetra.ar.fancytrip.view.utils.SystemUtil;
import com.taldetra.ar.fancytrip.view.utils.UpdateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class StartActivity extends BaseActivity {

    /**
     * Set once the update step is settled: no update, a failed or empty response, or a declined
     * non-forced update.
     */
    public boolean isUpdateChecked = false;
    /**
     * Set once the asset copy has finished, or straight away when the marker file already exists.
     */
    public boolean isUnityChecked = false;
    private Intent intent;
    UpdateAppDialog mDialog;
    private UpdateManager manager;
    /**
     * Built from updateAppUrl plus the response's apk_url. While it is null, confirming in the
     * dialog does nothing.
     */
    private String download_url = null;

    @Override
    public void Exec(Constants.EventMsg msg, Object param) { //添加消息处理
        switch (msg) {
            case startApp:
                // Whichever check finishes second triggers the start. For example, if the unzip
                // finishes first, its startApp finds isUpdateChecked false and does nothing. When
                // the update reply later reports no version, the flag becomes true and the second
                // startApp starts the app.
                if (isUpdateChecked && isUnityChecked) {
                    startRunApp();
                }
                break;
            case updateNewApp:
                if (param != null) {
                    Log.e("updateNewApp", "Exec: " + param.toString());
                    updateAppData updateAppData = new Gson().fromJson(param.toString(), updateAppData.class);
                    if (updateAppData != null && updateAppData.getAppVersion != null) {
                        if (updateAppData.getAppVersion.success && updateAppData.getAppVersion.data != null) {
                            // isUpdateChecked is not set on this branch, so startup continues only
                            // through the dialog callback.
                            if (updateAppData.getAppVersion.data.version != null) {
                                //需要更新
                                if (updateAppData.getAppVersion.data.apk_url != null) {
                                    download_url = HttpRequestUrl.updateAppUrl + updateAppData.getAppVersion.data.apk_url;
                                }
                                showDialog(updateAppData.getAppVersion.data);
                            } else {
                                //不需要更新
                                isUpdateChecked = true;
                                AppController.GetAppController().GetMsgDispatcher()
                                        .DispathMessage(Constants.EventMsg.startApp, "");
                            }
                        } else {//接口失败
                            // Failed or unusable responses count as "no update", so a broken
                            // update service never blocks startup.
                            isUpdateChecked = true;
                            AppController.GetAppController().GetMsgDispatcher()
                                    .DispathMessage(Constants.EventMsg.startApp, "");
                        }
                    } else {//接口失败
                        isUpdateChecked = true;
                        AppController.GetAppController().GetMsgDispatcher()
                                .DispathMessage(Constants.EventMsg.startApp, "");
                    }
                } else {//接口失败
                    isUpdateChecked = true;
                    AppController.GetAppController().GetMsgDispatcher()
                            .DispathMessage(Constants.EventMsg.startApp, "");
                }
                break;
        }
    }

    public void isRelease() {
        if (getApplicationInfo() != null) {
            // Debuggable and release builds send the same update request.
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                //开发版    是开发板
                updateNewApp(this);
            } else {
                //正式版    不是开发板
                updateNewApp(this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        //    updateNewApp
        AddMessageHandler(Constants.EventMsg.updateNewApp);
        // Both handlers are added before isRelease sends the request, so the updateNewApp reply
        // and every later startApp reach Exec.
        AddMessageHandler(Constants.EventMsg.startApp);

        Controller.datasPool.getMarkerTypeName();
        // The manager is created once and is used by the dialog's confirm button to download the
        // update.
        if (manager == null) {
            manager = new UpdateManager(this);
        }

        isRelease();

        //游客
        String playerId = SPUtils.getString(this, "Tourist_Login", "");
        // An empty string is the default when nothing is stored, meaning no tourist player id has
        // been saved yet.
        if (!playerId.isEmpty()) {
            Controller.appUser.LoginByPlayerId("" + playerId, this);
        } else {
            //手机设备id拿token标记 游客
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The device id becomes the key of the token request.
            getToken(telephonyManager.getDeviceId());
        }



        // Starts the app-setting sync; it does not affect either gating flag.
        AppController.GetAppController().GetResDownloadMgr().StartSyncAppSetting();

        if (checkNeedUnzip()) {
            // Created on the main thread in onCreate, so handleMessage runs there and sets the
            // flag and dispatches on the main thread, even though the copy runs on a worker
            // thread.
            Handler versionHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 100001) {
                        isUnityChecked = true;
                        AppController.GetAppController().GetMsgDispatcher()
                                .DispathMessage(Constants.EventMsg.startApp, "");
                    }
                }
            };
            // checkNeedUnzip is evaluated again inside before the worker thread is started.
            startUnzipAssetsByThread(versionHandler);
        } else {
            isUnityChecked = true;
            AppController.GetAppController().GetMsgDispatcher()
                    .DispathMessage(Constants.EventMsg.startApp, "");
        }

    }

    public void showDialog(updateAppData.AppUpdateInfo appUpdateInfo) {
        // The dialog is shown only when the activity stack has a top entry.
        if (AppController.GetAppController().activityController.getPeekForStack() != null) {
            // The dialog is built once and reused, so its callback and the appUpdateInfo from the
            // first call stay in place on later calls.
            if (mDialog == null) {
                mDialog = new UpdateAppDialog(this, new DialogCallBack() {
                    @Override
                    public void OnConfirmCallBack(Object confirm, int tag) {
                        //true 升级 不升级
                        if ((Boolean) confirm) {
                            if (download_url != null) {
                                manager.checkUpdate(download_url);
                            }
                        } else {
                            // Only tag -1 closes the app; any other tag on decline continues
                            // startup the same way as having no update.
                            if (tag == -1) {
                                //强制更新 关闭app
                                AppController.GetAppController().activityController.AppExit(StartActivity.this);
                            } else {
                                //非强制升级 直接进app
                                isUpdateChecked = true;
                                AppController.GetAppController().GetMsgDispatcher()
                                        .DispathMessage(Constants.EventMsg.startApp, "");
                            }
                        }
                    }
                }, appUpdateInfo);
                // Touching outside does not dismiss the dialog, so the user must choose through
                // the callback.
                mDialog.setCanceledOnTouchOutside(false);
            }
            mDialog.show();
        }
    }

    /**
     * Sends a GET with the device id appended, parses the reply on a background thread and, on
     * success, marks the user as registered and stores the token. The outcome is only logged and
     * does not touch the startup flags.
     */
    private void getToken(String idDevice) {
        new AsyncTask<Void, Void, Void>() {
            private boolean syncOK = false;

            protected Void doInBackground(Void... param) {
                String getToken = "";
                getToken = HttpRequest.sendGet(HttpRequestUrl.getTokenByDevice + idDevice);

                // An empty reply counts as failure; so does a parsed reply whose data is empty.
                if (getToken.isEmpty()) {
                    syncOK = false;
                } else {
                    TokenRequest tokenRequest = new Gson().fromJson(getToken.trim(), TokenRequest.class);
                    if (tokenRequest != null && !tokenRequest.data.isEmpty()) {
                        syncOK = true;
                        Controller.appUser.appIsRegister = true;
                        Controller.appUser.appToken = tokenRequest.data;
                        Log.e("tokenRequest", "success: " + tokenRequest.data);
                    }
                }

                return null;
            }

            // Runs on the UI thread after the request and only logs a failure.
            protected void onPostExecute(Void res) {
                if (!syncOK)
                    Log.e("tokenRequest", "doInBackground: 失败");
            }
        }.execute();
    }

    /**
     * Puts the installed version code and "system" = "1" into the parameters of the shared
     * updateNewApp action, then sends it as a GET; the reply is handled in Exec as the
     * updateNewApp message.
     */
    private void updateNewApp(Context context) {
        Map<String, Object> mapParam = RequestAction.updateNewApp.requestContent.getParameters();
        mapParam.put("version", SystemUtil.getVersionCode(context));
        mapParam.put("system", "1");
        Log.e("main", "updateNewApp: " + SystemUtil.getVersionCode(context));
        AppController.GetAppController().getRequest().sendGetRequest(RequestAction.updateNewApp);
    }

    /**
     * resource.adr.xml in the resource root acts as the marker: if it is missing, the assets still
     * have to be copied.
     */
    private boolean checkNeedUnzip() {
        boolean needunzip = false;

        String versionPath = AppController.GetAppController().GetResDownloadMgr().getResRootDir() + "resource.adr.xml";

        File file = new File(versionPath);

        if (file == null || !file.exists()) {
            needunzip = true;
        }
        return needunzip;
    }

    private void startUnzipAssetsByThread(final Handler versionHandler) {

        if (checkNeedUnzip()) {
            // The copy runs off the main thread, and completion is reported through the Handler
            // with the same what code that handleMessage checks.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    copyResourceFromAssets();
                    Message msg = Message.obtain();
                    msg.what = 100001;
                    versionHandler.sendMessage(msg);
                }
            };
            thread.start();
        }
    }

    /**
     * Copies the marker file and one script under appscripts. Once the marker exists, the next
     * start skips this copy.
     */
    private void copyResourceFromAssets() {

        copyFileFromAssets("resource.adr.xml");

        String fileName = "appscripts" + File.separator + "0b5edd7afaea9e8d7038fb5b38cffa74.adr.script";

        copyFileFromAssets(fileName);
    }

    /**
     * Copies one asset to the same relative path under the resource root, in 4096-byte chunks
     * until read returns -1. Exceptions are printed and swallowed, so the caller still posts its
     * completion message after a failed copy.
     */
    private void copyFileFromAssets(String filename) {

        try {

            InputStream fileReader = getResources().getAssets().open(filename);

            if (fileReader == null)
                return;

            String saveDir = AppController.GetAppController().GetResDownloadMgr().getResRootDir();
            File file = new File(saveDir + filename);
            // Creates the file if it is missing; FileOutputStream then truncates any existing
            // content.
            file.createNewFile();

            OutputStream output = new FileOutputStream(file);

            if (output == null)
                return;

            byte[] buffer = new byte[4096];// 缓冲区
            while (true) {
                int readLenth = fileReader.read(buffer);
                if (readLenth < 0)
                    break;
                output.write(buffer, 0, readLenth);
                output.flush();
            }
            output.close();

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Starts the app-data sync, then after 2000 ms on the main looper opens MainActivity and
     * removes this activity from the stack.
     */
    private void startRunApp() {

        AppController.GetAppController().GetResDownloadMgr().StartSyncAppData();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                AppController.GetAppController().GotoActivity(StartActivity.this, MainActivity.class, null);
                //结束自己
                AppController.GetAppController().activityController.removeStackActivity(StartActivity.this);
            }
        }, 2000);
    }
}
