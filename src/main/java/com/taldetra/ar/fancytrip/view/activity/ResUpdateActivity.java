/*
 * Runs the startup resource check and only then opens the main screen. startGetResList loads the
 * local resource map, syncs it against the remote version data in the background and asks which
 * resources still need downloading. If none do, startSyncRomoteConfigs runs at once. Otherwise
 * startUpdateResources downloads them through the shared download manager, and DownloadResourceEnd
 * continues to the config sync once the map checks out. A successful sync starts the API service,
 * requests player and organ info, and replaces this screen with MainActivity.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.UtilTools;
import com.taldetra.ar.fancytrip.net.NetHelper;
import com.taldetra.ar.fancytrip.resource.AppResMap;
import com.taldetra.ar.fancytrip.resource.ResDownloadMgr;
import com.taldetra.ar.fancytrip.resource.ResDownloadTask;
import com.taldetra.ar.fancytrip.resource.ResNodeInfo;
import com.taldetra.ar.fancytrip.resource.UIResTaskHandler;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;

import java.util.List;

public class ResUpdateActivity extends BaseActivity {

    private final static int Dl_FileComplete = 1;
    private final static int Dl_Process = 2;
    private final static int DL_Complete = 3;

    @InjectView(R.id.resupdate_txt_notice)
    private TextView txt_notice;

    private Handler handler = null;

    /**
     * Shared with the download manager; it is read by the background task in startGetResList and
     * saved from the download callbacks.
     */
    private AppResMap appResMap = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resupdate, "", true);
        LaunchIntent(getIntent());
        // Injection fills txt_notice, so it must run before startGetResList, which writes to it
        // straight away.
        Injector.get(this).inject();

        // Must be assigned before startGetResList, whose background task uses it right away.
        appResMap = AppController.GetAppController().GetResDownloadMgr().getAppResMap();

        startGetResList();
    }

    private void startUpdateResources(List<ResNodeInfo> downloadRes) {

        // The manager's callbacks below only forward into this handler, and its listener does the
        // real work: it saves after each file and finishes after the whole task.
        final UIResTaskHandler listenerHandler = new UIResTaskHandler(new UIResTaskHandler.UIResTaskListener() {
            @Override
            public void dloadFileComplete(ResNodeInfo resNode, boolean succed) {
                // The map is saved after every file, whatever the succed flag says.
                appResMap.Save();
            }

            @Override
            public void dloadProcess(long currentSize, long totalSize) { }

            @Override
            public void dloadComplete(ResDownloadTask task) {
                DownloadResourceEnd();
            }
        });

        ResDownloadMgr resMgr = AppController.GetAppController().GetResDownloadMgr();
        resMgr.StartDownloadResource(downloadRes, new UIResTaskHandler.UIResTaskListener() {

            @Override
            public void dloadFileComplete(ResNodeInfo resNode, boolean succed) {
                listenerHandler.NoticeFileComplete(resNode, succed);
            }

            @Override
            public void dloadProcess(long currentSize, long totalSize) {
                listenerHandler.NoticeFileProcess(currentSize, totalSize);
            }

            @Override
            public void dloadComplete(ResDownloadTask task) {
                listenerHandler.NoticeTaskComplete(task);
            }
        });

    }

    private void updateDloadProcess(long current, long total) {

        if (total > 0) {
            float proc = 1.f * current / total;
        }

    }

    /**
     * finish() removes this screen after MainActivity is launched.
     */
    private void startMainAcitivity() {

        AppController.GetAppController().GetApiClient().StartService();
        NetHelper.shared().RequirePlayerInfo();
        NetHelper.shared().RequireOrganInfo(1L);

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void startSyncRomoteConfigs() {

        txt_notice.setText("同步资源数据当中...");

        new AsyncTask<Void,Void,Void>() {

            // Set in doInBackground and read in onPostExecute, so the result of the network call
            // reaches the UI step.
            private boolean syncOK = false;

            @Override
            protected Void doInBackground(Void... params) {

                String remoteCfgContent = HttpRequest.sendGet(AppSetting.ResourceConfigs + "?v=" + UtilTools.GetTickCount());
                // An empty response counts as a failed sync, and then nothing is merged into the
                // resource map.
                if (remoteCfgContent.isEmpty()) {
                    syncOK = false;
                } else {
                    syncOK = true;

                    // Merges into getResMap(), which is a different map from appResMap.
                    AppController.GetAppController().GetResDownloadMgr().getResMap().MergeRemoteConfig(remoteCfgContent);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // On failure the screen stays put with an error notice, and nothing retries
                // automatically.
                if (!syncOK) {
                    txt_notice.setText("同步资源数据出错，保持网络畅通，重试！");
                }
                else {
                    startMainAcitivity();
                }
            }

        }.execute();

    }

    private void startGetResList() {

        txt_notice.setText("正在获取资源文件列表...");

        new AsyncTask<Void,Void,Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // The remote version text is fetched first, then the local resource.adr.xml under
                // the resource root is loaded, then the two are synced; getToDloadResources
                // depends on all three steps.
                String remoteAppVersion = HttpRequest.sendGet(AppSetting.ApiVersionDetail + "?v=" + UtilTools.GetTickCount());
                appResMap.LoadConfig(AppController.GetAppController().GetResDownloadMgr().getResRootDir() + "resource.adr.xml");
                appResMap.SyncRomoteConfig(remoteAppVersion);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                List<ResNodeInfo> downloadRes = appResMap.getToDloadResources();
                // With nothing to download, the file download is skipped and the flow goes
                // straight to the config sync.
                if (downloadRes.size() <= 0) {
                    startSyncRomoteConfigs();
                } else {
                    txt_notice.setText("更新下载文件中...");
                    startUpdateResources( downloadRes );
                }
            }
        }.execute();

    }

    /**
     * Reached from the handler's dloadComplete; checkOK decides whether to stop with an error
     * notice or to save the map and move on.
     */
    private void DownloadResourceEnd() {

        if ( !appResMap.checkOK() ) {
            txt_notice.setText("下载资源文件出错，保持网络畅通，重试！");
        } else {
            appResMap.Save();
            startSyncRomoteConfigs();
        }

    }

}
