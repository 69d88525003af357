/*
 * Sets up the resource directories, holds the AR and app resource maps, and runs one background
 * worker thread that finishes downloads. StartDownloadResource wraps a list in a ResDownloadTask;
 * each file result is queued by PushResource and signalled through a semaphore. run takes each
 * result, unpacks or moves the temporary file into place, sets the node's OK state and calls the
 * caller's listener. StartSyncAppData fetches the AR list and then the app list on its own thread,
 * and up_state, isNetOK and isAppResUpdate tell checkResourceOK how far that got. OnInit must run
 * first, because parsing uses the directories it sets.
 */
package com.taldetra.ar.fancytrip.resource;

import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.framework.UtilTools;
import com.taldetra.ar.fancytrip.model.bean.appSettingFTP;
import com.taldetra.ar.fancytrip.view.dialog.MessageDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ResDownloadMgr extends Thread {

    public String getResRootDir() {
        return resRootDir;
    }
    public String getResTargetsDir() {
        return resTargetsDir;
    }
    public String getResModelsDir() {
        return resModelsDir;
    }
    public String getResAppScriptsDir() {
        return resAppScriptsDir;
    }

    public ResMap getResMap() {
        return resMap;
    }
    public AppResMap getAppResMap() {
        return appResMap;
    }

    /**
     * Uses the external app files directory when storage is mounted, and internal storage
     * otherwise. Every path ends with a separator because callers append file names directly. The
     * chmod always targets the internal files directory, whichever root is chosen, and a failure
     * there is only printed. The closing loop only prints each file under the root.
     */
    private void SetupResDirs()
    {
        String storageState = Environment.getExternalStorageState();		// 判断SD卡是否可用
        if(storageState.equals(Environment.MEDIA_MOUNTED)) 	{
            resRootDir = AppController.GetAppController().getExternalFilesDir( null ).getAbsolutePath()+ File.separator;//设置保存路径
        } else {
            resRootDir = AppController.GetAppController().getFilesDir().getAbsolutePath()+File.separator;
        }
        resTargetsDir = resRootDir+ "targets"+File.separator;
        resModelsDir =resRootDir+ "models"+File.separator;
        resAppScriptsDir =resRootDir+ "appscripts"+File.separator;
        try {
            String[] command = {"chmod", "700", AppController.GetAppController().getFilesDir().getAbsolutePath()};
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        UtilTools.CreateDir(resRootDir);
        UtilTools.CreateDir(resTargetsDir);
        UtilTools.CreateDir(resModelsDir);
        UtilTools.CreateDir(resAppScriptsDir);

        List<File> files = UtilTools.getAllFiles(resRootDir);
        for (File cur_file : files ) {
            System.out.println( "cur_file --->>>" +  cur_file.getAbsolutePath());
        }
    }

    /**
     * A null or empty list returns null and does not start the worker. The worker is started
     * before the task exists, so queued results always have a consumer. Each file result becomes a
     * ResDLoadNode on the queue, so file handling and the listener's completion calls run on the
     * worker thread. Progress calls go straight to the handler.
     */
    public ResDownloadTask StartDownloadResource(List<ResNodeInfo> downloadUrls,
                                                 final UIResTaskHandler.UIResTaskListener handler)
    {
        if (downloadUrls == null || downloadUrls.size() <= 0)
        {
            return null;
        }

        StartService();

        ResDownloadTask task = new ResDownloadTask();
        task.setDownloadList(downloadUrls,new ResDownloadTask.ResDownloadListener() {
            @Override
            public void dloadFileComplete(ResNodeInfo resNode, boolean succed,boolean isLast) {
                ResDLoadNode dLoadNode = new ResDLoadNode();
                dLoadNode.dloadResourceInfo = resNode;
                dLoadNode.dloadTask = task;
                dLoadNode.succed = succed;
                dLoadNode.handler = handler;
                dLoadNode.isLastNode=isLast;
                PushResource(dLoadNode);
            }

            @Override
            public void dloadProcess(long currentSize, long totalSize) {
                if (handler != null)
                {
                    handler.dloadProcess(currentSize, totalSize);
                }
            }
        });
        return task;
    }

    /**
     * Returns false when the archive could not be unpacked whole.
     */
    private boolean UnzipFile(ResNodeInfo resNode, String zipFile)
    {
        try
        {
            // Entry names are appended to saveDir, which ends with a separator. Entries that
            // resolve outside it are skipped and do not make the result false. A directory entry
            // loses its trailing slash before mkdirs, and a file entry is copied in 1024-byte
            // chunks. After an exception, anything already extracted stays on disk.
            ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry zipEntry;
            String szName = "";
            String targetDir = new File(resNode.saveDir).getCanonicalPath() + File.separator;
            while ((zipEntry = inZip.getNextEntry()) != null)
            {
                szName = zipEntry.getName();

                // 跳过解压到目标目录之外的条目
                if (!new File(resNode.saveDir + szName).getCanonicalPath().startsWith(targetDir))
                {
                    continue;
                }

                if (zipEntry.isDirectory())
                {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(resNode.saveDir + szName);
                    folder.mkdirs();
                }
                else
                {
                    File file = new File(resNode.saveDir + szName);
                    // An archive need not hold an entry for each folder.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    //获取文件的输出流
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len;
                    //读取（字节）字节到缓冲区
                    while ((len = inZip.read(buffer)) != -1) {
                        //从缓冲区（0）位置写入（字节）字节
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                }
            }
            inZip.close();
            return true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }
    /**
     * The semaphore's single initial permit lets the first pass find an empty queue and loop
     * again; each PushResource adds one permit, so every queued result is taken. The loop has no
     * exit. An exception from any node, including one thrown by a listener, ends the worker, and
     * StartService will not start it again.
     */
    @Override
    public void run() {
        super.run();
        try {
            while (true) {
                semp.acquire();
                ResDLoadNode node = PopResource();
                if (node != null) {
                    if (node.succed) {
                        if (node.dloadResourceInfo.checkOK() == false) {
                            // 解压，或者替换原来的文件
                            File file = new File(node.dloadResourceInfo.saveDir+node.dloadResourceInfo.tmpFileName);
                            if (file != null && file.exists()) {
                                boolean unzipped = true;
                                // 压缩文件，解压
                                if (node.dloadResourceInfo.type == 0)//zip
                                {
                                    unzipped = UnzipFile(node.dloadResourceInfo, file.getAbsolutePath());
                                    file.delete();
                                }
                                // 如果是文件，替换原来的文件
                                else if (node.dloadResourceInfo.type == 1) {
                                    File dstFile = new File(node.dloadResourceInfo.saveDir+node.dloadResourceInfo.localName);
                                    if (dstFile != null && dstFile.exists()) {
                                        dstFile.delete();
                                    }
                                    file.renameTo(dstFile);
                                }
                                else {
                                    File dstFile = new File(node.dloadResourceInfo.saveDir+node.dloadResourceInfo.localName);
                                    if (dstFile != null && dstFile.exists()) {
                                        dstFile.delete();
                                    }
                                    file.renameTo(dstFile);
                                }
                                // A zip that did not unpack stays not OK, with its old checksum.
                                if (unzipped) {
                                    // Restoring md5 from backupMD5 undoes the blanking done in
                                    // AppResMap.Merge. The next app-map save then records the
                                    // checksum, and the next merge sees the node as unchanged.
                                    node.dloadResourceInfo.md5=node.dloadResourceInfo.backupMD5;
                                    node.dloadResourceInfo.SetOK(true);
                                    // Only the AR map is saved here; app resources are saved by
                                    // the listener set in startSyncAppResource.
                                    resMap.Save();
                                } else {
                                    node.dloadResourceInfo.SetOK(false);
                                }
                            }
                            else {
                                node.dloadResourceInfo.SetOK(false);
                            }
                        }
                        else {
                            node.dloadResourceInfo.SetOK(true);
                        }
                    }//if(node.succed)
                    else {
                        node.dloadResourceInfo.SetOK(false);
                    }
                    // 回调处理器
                    if (node.handler != null)
                    {
                        // The last file's result goes only to dloadComplete, never to
                        // dloadFileComplete.
                        if (node.isLastNode) {
                            node.handler.dloadComplete(node.dloadTask);
                        }
                        else {
                            node.handler.dloadFileComplete(node.dloadResourceInfo, node.succed);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must run before any list is parsed, since AppResMap takes its directories from this manager.
     */
    public void OnInit() {
        SetupResDirs();
        resMap.LoadConfig( resRootDir+ "resource.cfg" );
    }
    /**
     * A Thread can be started only once; isRun prevents a second start(), which would throw.
     */
    public void StartService() {
        try {
            if (isRun == false) {
                isRun = true;
                this.start();
            }
        }
        catch (Exception ex) {

        }
    }
    /**
     * The permit is released only after the add, so the worker cannot take this node's permit
     * before the node is queued.
     */
    private void PushResource(ResDLoadNode node) {
        synchronized (toAddResources) {
            toAddResources.add(node);
        }
        semp.release();
    }

    /**
     * Returns the oldest queued node (first in, first out), or null when the queue is empty.
     */
    private ResDLoadNode PopResource() {
        synchronized (toAddResources) {
            if (toAddResources.size() <= 0) {
                return null;
            }
            ResDLoadNode node = toAddResources.get(0);
            toAddResources.remove(0);
            return node;
        }
    }

    /**
     * Loads the saved app list first, then fetches the remote one with a tick count appended as a
     * query parameter. An empty reply leaves isNetOK false and returns before the merge and
     * download.
     */
    private void syncAppResourceList() {
        up_state=Up_State.eUp_AppResList;
        isNetOK = false;
        appResMap.LoadConfig(AppController.GetAppController().GetResDownloadMgr().getResRootDir()+  "resource.adr.xml");
        String config = HttpRequest.sendGet(AppSetting.ApiVersionDetail+"?v="+UtilTools.GetTickCount());
        if (config.isEmpty())
        {
            isNetOK = false;
            return;
        }
        appResMap.SyncRomoteConfig(config);
        isNetOK = true;

        // 同步场景资源
        startSyncAppResource();
    }
    /**
     * isAppResUpdate stays true until the task's dloadComplete, so checkResourceOK reports a
     * download in progress instead of starting another. With nothing to fetch it is cleared at
     * once. Saving after each file keeps finished files on record even if later ones fail.
     */
    private void startSyncAppResource() {
        isAppResUpdate = true;
        List<ResNodeInfo> downloadRes =appResMap.getToDloadResources();
        if(downloadRes.size() > 0) {
            StartDownloadResource(downloadRes, new UIResTaskHandler.UIResTaskListener() {
                @Override
                public void dloadFileComplete(ResNodeInfo resNode, boolean succed) {
                    // 保存下载结果
                    appResMap.Save();
                }
                @Override
                public void dloadComplete(ResDownloadTask task) {
                    appResMap.Save();
                    isAppResUpdate=false;
                }
                @Override
                public void dloadProcess(long currentSize, long totalSize) {
                }//下载进度条
            });
        }//if(downloadRes.size() > 0)
        else {
            isAppResUpdate = false;
        }
    }
    /**
     * Merges the remote AR list into ResMap. An empty reply leaves isNetOK false, which makes
     * StartSyncAppData skip the app list.
     */
    private void syncArResourceList() {
        up_state=Up_State.eUp_ArResList;
        isNetOK=false;
        String resourceConfig = HttpRequest.sendGet(AppSetting.ResourceConfigs+"?v="+UtilTools.GetTickCount());
        if(resourceConfig.isEmpty()) {
            isNetOK=false;
            return;
        }
        AppController.GetAppController().GetResDownloadMgr().getResMap().MergeRemoteConfig(resourceConfig);
        isNetOK=true;
    }
    /**
     * Checks in order that the sync thread reached eUp_Done, that the last sync reached the
     * network, and that every found app resource is OK. A network failure restarts the whole sync.
     * Missing app resources restart only their download, unless one is already running. Each
     * failure shows a message and returns false.
     */
    public boolean checkResourceOK() {
        if(up_state!=Up_State.eUp_Done) {
            MessageDialog.Show(AppController.GetAppController(),"资源正在下载中，请稍后重试！");
            return false;
        }
        if(!isNetOK) {
            MessageDialog.Show(AppController.GetAppController(),"网络错误，请您检查您的网络！");
            // 重新同步资源列表
            StartSyncAppData();
            return false;
        }
        if(!appResMap.checkOK()) {
            if(!isAppResUpdate) {
                MessageDialog.Show(AppController.GetAppController(),"网络错误，请您检查您的网络！");
                startSyncAppResource();
            } else {
                MessageDialog.Show(AppController.GetAppController(),"资源正在下载中，请稍后重试！");
            }
            return false;
        }
        return true;
    }

    /**
     * isNetOK is reset to true here, and each list fetch clears it until its reply arrives.
     * up_state becomes eUp_Done whether or not the fetches worked. loadingStartService runs
     * whenever the AR list was fetched, even if the app list fetch then fails.
     */
    public void StartSyncAppData() {
        up_state=Up_State.eUp_Begin;
        isNetOK=true;
        Thread syncAppdataThread = new Thread() {
            @Override
            public void run() {
                super.run();
                syncArResourceList();
                if(isNetOK) {
                    syncAppResourceList();
                    AppController.GetAppController().loadingStartService();
                }
                up_state=Up_State.eUp_Done;
            }
        };
        syncAppdataThread.start();
    }

    /**
     * Fetches the settings JSON asynchronously and writes it to fancyTrip.json under
     * Constants.appSettingFTP. It then reads the file back and passes each key and value in its
     * data array to putAppSetting. A network failure, an exception, or a document without data
     * changes no settings.
     */
    public void StartSyncAppSetting() {
        Request request = new Request.Builder().url(AppSetting.ApiSertingFTP).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    InputStream is = null;
                    byte[] buf = new byte[8192];
                    int len = 0;
                    is = response.body().byteStream();
                    File dir = new File(Constants.appSettingFTP);
                    if(!dir.exists()){
                        dir.mkdirs();
                    }
                    File file = new File(dir, "fancyTrip.json");
                    FileOutputStream fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) { fos.write(buf, 0, len); }
                    fos.flush();
                    String json = getFileFromSD(file.getPath());
                    if (json != null) {
                        Log.e("settingFTP", "onResponse");
                        appSettingFTP settingFTP = new Gson().fromJson(json,appSettingFTP.class);
                        if (null == settingFTP || settingFTP.data == null){
                            return;
                        }else {
                            for (appSettingFTP.appSetting  appSetting : settingFTP.data){
                                AppController.GetAppController().putAppSetting(appSetting.key, appSetting.value);
                            }
                        }
                    }
                } catch (Exception e) { }
            }
        });
    }

    /**
     * Joins the lines with no separator between them. A read error is printed and the text read so
     * far is returned, so the result is never null.
     */
    private String getFileFromSD(String path) {
        String result = "";
        try {
            FileInputStream f = new FileInputStream(path);
            BufferedReader bis = new BufferedReader(new InputStreamReader(f));
            String line = bis.readLine();
            while (line != null) {
                result += line;
                line = bis.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }
    /**
     * Progress of StartSyncAppData; only eUp_Done lets checkResourceOK go on.
     */
    private enum Up_State
    {
        eUp_Begin,
        eUp_AppResList,
        eUp_ArResList,
        eUp_Done
    }
    /**
     * One finished download queued for the worker, carrying the task and listener it reports to.
     */
    private class ResDLoadNode
    {
        public ResNodeInfo dloadResourceInfo;
        public ResDownloadTask dloadTask;
        public UIResTaskHandler.UIResTaskListener handler;
        public boolean succed;
        public boolean isLastNode=false;
    }

    /**
     * Shared between download callbacks and the worker; it is accessed only through PushResource
     * and PopResource, under its own monitor.
     */
    private List<ResDLoadNode> toAddResources=new LinkedList<ResDLoadNode>();
    private boolean isRun=false;
    /**
     * Counts queued results, plus the one initial permit.
     */
    private Semaphore semp =new Semaphore(1);
    private String resRootDir="";
    private String resTargetsDir="";
    private String resModelsDir="";
    private String resAppScriptsDir="";
    private ResMap resMap=new ResMap();
    private AppResMap appResMap=new AppResMap();
     /**
      * Written by the sync thread and read by checkResourceOK.
      */
     private Up_State up_state=Up_State.eUp_Begin;
    private boolean isNetOK=true;
    private boolean isAppResUpdate=false;
}
