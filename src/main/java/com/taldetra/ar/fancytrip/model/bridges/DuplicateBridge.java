/*
 * Tracks the resource files of one node and drives their download. GetResourceSize and
 * GetDloadResources both select the entries of resources whose checkOK is false.
 * StartDloadResources hands that list to the app's download manager and keeps the returned task.
 * The listener it registers stores progress in currentDloadSize and totalDloadSize, which
 * getDloadProcess turns into a fraction; it also forwards each event to uiHandler when one is set
 * and clears isDownloading on completion. Each callback reads uiHandler when it fires, so a
 * handler set after the download starts still receives later events.
 */
package com.taldetra.ar.fancytrip.model.bridges;

import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.model.base.DuplicateNodeData;
import com.taldetra.ar.fancytrip.resource.ResDownloadTask;
import com.taldetra.ar.fancytrip.resource.ResNodeInfo;
import com.taldetra.ar.fancytrip.resource.UIResTaskHandler;

import java.util.LinkedList;
import java.util.List;

/**
 * 用于数智岛与Activity之间的数据交换,与数智岛相关的内容都由该类进行交互
 */
public class DuplicateBridge {
    public DuplicateNodeData data = null;             //解析过的节点信息
    public  long id;                        //ID号方便查询
    public List<ResNodeInfo> resources = new LinkedList<ResNodeInfo>();  //资源文件信息，已经进行过标识
    private long currentDloadSize = 0;
    private long totalDloadSize = 0;
    private boolean isDownloading = false;

    public boolean checkOK()
    {
        return false;
    }


    //获取需要更新的资源大小(byte)
    public int GetResourceSize()
    {
        // Counts only the files that fail checkOK. For three files of 100, 200 and 300 bytes where
        // the second already passes, the result is 400.
        int tSize = 0;
        for (ResNodeInfo resNode: resources) {
            if(!resNode.checkOK())
                tSize += resNode.size;
        }

        return tSize;
    }

    public List<ResNodeInfo> GetDloadResources(){
        // Builds a fresh list on each call in the order of resources, so every call runs checkOK
        // again on each node.
        List<ResNodeInfo> dloadList = new LinkedList<ResNodeInfo>();

        for (ResNodeInfo resNode : resources) {
            if (!resNode.checkOK()) {
                dloadList.add(resNode);
            }
        }

        return dloadList;
    }

    public boolean getIsDownloading() {
        return isDownloading;
    }

    public float getDloadProcess()
    {
        // Before the first progress callback the total is 0, so this returns 0 rather than NaN.
        // For example, 250 of 1000 bytes gives 0.25.
        if(totalDloadSize <= 0)
            return 0;

        return currentDloadSize*1.0f/totalDloadSize;
    }

    public ResDownloadTask dloadTask;

    //启动资源的下载
    public void StartDloadResources()
    {
        List<ResNodeInfo> dloadLst = GetDloadResources();

        // When every resource already passes checkOK, nothing starts; isDownloading and dloadTask
        // keep their previous values.
        if(dloadLst.size() > 0)
        {
            // Set before the task starts, so callers polling getIsDownloading see true while it
            // runs; only dloadComplete resets it.
            isDownloading = true;
            dloadTask = AppController.GetAppController().GetResDownloadMgr().StartDownloadResource(dloadLst, new UIResTaskHandler.UIResTaskListener() {
                @Override
                public void dloadFileComplete(ResNodeInfo resNode, boolean succed) {
                    if(uiHandler != null) {
                        uiHandler.NoticeFileComplete(resNode, succed);
                    }
                }

                @Override
                public void dloadProcess(long currentSize, long totalSize) {
                    // These values feed getDloadProcess, which reads them between callbacks.
                    currentDloadSize = currentSize;
                    totalDloadSize = totalSize;
                    if(uiHandler != null) {
                        uiHandler.NoticeFileProcess(currentSize,totalSize);
                    }
                }

                @Override
                public void dloadComplete(ResDownloadTask tempTask) {
                    if(uiHandler != null) {
                        uiHandler.NoticeTaskComplete(tempTask);
                    }
                    // Cleared after the handler is notified, so isDownloading is still true while
                    // NoticeTaskComplete runs.
                    isDownloading = false;
                }
            });

        }
    }
    private UIResTaskHandler uiHandler;

    public void setUiHandler(UIResTaskHandler uiHandler) {
        this.uiHandler = uiHandler;
    }

    public UIResTaskHandler getUiHandler() {
        return uiHandler;
    }

}
