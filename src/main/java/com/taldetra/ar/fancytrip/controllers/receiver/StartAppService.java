/*
 * Preloads resources from a started service. onCreate registers the service with the app's message
 * dispatcher for the getPreloadingResources event, and each onStartCommand sends that request
 * carrying the package name. The reply arrives through Exec, whose background task parses the
 * JSON, records each entry's id and type in Controller.brandsPool, and queues resource nodes that
 * fail their check or have no local file name. Back on the main thread, the queued list is handed
 * to the download manager once; completion sets brandsPool.thisPreloadingResources to true.
 * showNotifictionIcon posts a separate determinate progress notification.
 */
package com.taldetra.ar.fancytrip.controllers.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.model.bean.PreloadingResources;
import com.taldetra.ar.fancytrip.resource.ResDownloadTask;
import com.taldetra.ar.fancytrip.resource.ResNodeInfo;
import com.taldetra.ar.fancytrip.resource.UIResTaskHandler;
import com.taldetra.ar.fancytrip.view.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StartAppService extends Service implements MessageDispatch.IMessageHandler<Constants.EventMsg> {

    private static String TAG = StartAppService.class.getSimpleName();
    /**
     * Shared by the background parsing step and the main-thread download start; nodes from every
     * response handled by this instance accumulate here, and this list object is the one passed to
     * StartDownloadResource.
     */
    private List<ResNodeInfo> downLoadLst = new ArrayList<ResNodeInfo>();
    /**
     * Set when the download starts and not cleared in dloadComplete, so once it is non-null
     * onPostExecute starts no further download for this service instance.
     */
    private ResDownloadTask downLoadTask = null;
    /**
     * Created on the first notification and reused, so later calls change progress on the same
     * builder.
     */
    private NotificationCompat.Builder builder;

    /**
     * Called by the dispatcher for the event registered in onCreate; the params' string form is
     * the JSON that checkNeedDownloading parses.
     */
    @Override
    public void Exec(Constants.EventMsg msg, Object params) {
        switch (msg) {
            case getPreloadingResources:
                checkNeedDownloading(params.toString());
                Log.e(TAG, "Exec: " + params.toString());
                break;
            default:
                break;
        }
    }

    /**
     * 检查需要预先下载的资源，并开始下载
     */
    public void checkNeedDownloading(String params) {
        // Parsing and queueing run in doInBackground off the main thread; starting the download
        // waits for onPostExecute on the main thread, after every node from this response has been
        // queued.
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                // The single argument given to execute arrives as objects[0].
                String params = objects[0].toString();

                if (params != null) {
                    // Gson maps the JSON onto PreloadingResources, where each data entry carries
                    // an id, a type and a resLst of resource ids.
                    PreloadingResources preloadingResources = new Gson().fromJson(params.toString(), PreloadingResources.class);
                    if (preloadingResources.data != null) {
                        for (int i = 0; i < preloadingResources.data.size(); i++) {
                            PreloadingResources.ResourcesList resourcesList = preloadingResources.data.get(i);
                            // The map stores the type cast to int, while getBrandDupIdentify
                            // receives the type's own string form; both calls use the id as a
                            // string key.
                            Controller.brandsPool.UnityIdType.put("" + resourcesList.id, "" + (int) resourcesList.type);
                            Controller.brandsPool.getBrandDupIdentify("" + resourcesList.id, "" + resourcesList.type);
                            for (int k = 0; k < resourcesList.resLst.size(); k++) {
                                // Each resource id is looked up in the download manager's resource
                                // map.
                                ResNodeInfo nodeInfo = AppController.GetAppController().GetResDownloadMgr().getResMap().find(resourcesList.resLst.get(k));
                                // Ids not found in the resource map are skipped; a found node is
                                // queued once when it fails its check or has no local file name.
                                if (nodeInfo != null && (nodeInfo.checkOK() == false || nodeInfo.localName == null || nodeInfo.localName.isEmpty())) {
                                    if (downLoadLst != null && !downLoadLst.contains(nodeInfo)) {
                                        downLoadLst.add(nodeInfo);
                                    }
                                }
                            }
                            // Re-evaluated after every entry from the whole accumulated list, so
                            // the flag ends false while any queued node exists, including nodes
                            // from earlier responses, and true when nothing was queued; once the
                            // list is null the flag is left untouched.
                            if (downLoadLst != null) {
                                if (downLoadLst.size() > 0) {
                                    Controller.brandsPool.thisPreloadingResources = false;
                                } else {
                                    Controller.brandsPool.thisPreloadingResources = true;
                                }
                            }
                        }
                    }
                }
                // Hands the original JSON to onPostExecute, which does not read it.
                return objects[0];
            }

            protected void onProgressUpdate(Object[] values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                // One download serves the service: while it runs a later result starts none, and
                // after it completes downLoadLst is null, so later results neither queue nor start
                // another download.
                if (downLoadTask == null && downLoadLst != null && downLoadLst.size() > 0) {
                    // Only dloadComplete acts; per-file results and progress are ignored by this
                    // listener.
                    downLoadTask = AppController.GetAppController().GetResDownloadMgr().StartDownloadResource(downLoadLst, new UIResTaskHandler.UIResTaskListener() {
                        @Override
                        public void dloadFileComplete(ResNodeInfo resNode, boolean succed) {

                        }

                        @Override
                        public void dloadProcess(long currentSize, long totalSize) {
                        }

                        @Override
                        public void dloadComplete(ResDownloadTask task) {
                            Log.e(TAG, "dloadComplete: ");
                            downLoadLst = null;
                            // Set regardless of whether individual files succeeded, since
                            // dloadFileComplete ignores its succed argument.
                            Controller.brandsPool.thisPreloadingResources = true;

                            if (AppController.GetAppController().activityForeground != null) {
                            }
                        }
                    });
                }
            }
        };
        // Each response gets its own AsyncTask; several responses all add to the same downLoadLst.
        asyncTask.execute(params);
    }

    /**
     * 显示下载通知
     */
    public void showNotifictionIcon(Context context, int progress) {
        if (builder == null) {
            builder = new NotificationCompat.Builder(context);
        }
        // Tapping the notification opens LoginActivity.
        Intent intent = new Intent(context, LoginActivity.class);

        // With auto-cancel off, tapping leaves the notification in place.
        builder.setAutoCancel(false);
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setContentTitle("下载资源");
        builder.setContentText("当前资源正在下载，请稍等。。。");
        // A maximum of 100 with indeterminate off makes progress a percentage, e.g. 45 shows the
        // bar 45% full.
        builder.setProgress(100, progress, false);

        // FLAG_CANCEL_CURRENT cancels any existing pending intent for request code 0 before this
        // one is created.
        PendingIntent intentPend = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(intentPend);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes every call replace the same notification instead of adding another.
        manager.notify(0, builder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate: ");
        // Registration in onCreate runs before the first onStartCommand sends the request, so this
        // handler is already registered when the request goes out.
        registerMsgHandler(Constants.EventMsg.getPreloadingResources);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand: ");
        // Every start command sends a new request, and each reply adds to the same pending list.
        getPreloadingResources();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind: ");
        // Returning null means the service supports only being started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy: ");
        super.onDestroy();
    }

    /**
     * 获取需要预先下载的资源
     */
    private void getPreloadingResources() {
        Map<String, Object> mapParam = RequestAction.getPreloadingResources.requestContent.getParameters();
        // The bundle entry carries this app's package name and is put into the request's parameter
        // map before the action is sent.
        mapParam.put("bundle", getPackageName());
        AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getPreloadingResources);
    }

    /**
     * 注册消息
     */
    private void registerMsgHandler(Constants.EventMsg msg) {
        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(msg, this);
    }
}
