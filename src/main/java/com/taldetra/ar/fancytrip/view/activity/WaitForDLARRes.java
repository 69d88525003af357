/*
 * Waits for one duplication's AR resources before opening the Unity scene. UpdateContent records
 * dup_id, subscribes to eArResourceListEvent and asks brandsPool for the resource list.
 * DispatcherExec starts a download for the matching list and opens UnityActivity when the task
 * completes, or at once if no task is returned. Per-file and progress callbacks are ignored.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.UnityActivity;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.DuplicationResourceListInfo;
import com.taldetra.ar.fancytrip.resource.ResDownloadTask;
import com.taldetra.ar.fancytrip.resource.ResNodeInfo;
import com.taldetra.ar.fancytrip.resource.UIResTaskHandler;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;

public class WaitForDLARRes extends BaseActivity {
    /**
     * Null until a matching list arrives, and stays null when the download manager returns no
     * task.
     */
    public  ResDownloadTask dloadTask = null;
    /**
     * 0 means nothing requested yet; replies carrying any other ID are ignored.
     */
    private  long dup_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_waitfordlarres);

        InitView();

        UpdateContent(getIntent().getExtras());
    }

    @Override
    protected void onNewIntent(Intent newIntent)
    {
        super.onNewIntent(newIntent);

        //UI Update
        UpdateContent(newIntent.getExtras());

    }

    private  void InitView()
    {
        Injector.get(this).inject();
    }

    private void UpdateContent(Bundle data) {
        // A download starts only for a positive dup_id. If the extras or the key are missing,
        // nothing happens. The duplication's resource list arrives as eArResourceListEvent.
        if (data != null && data.getLong("dup_id") > 0){
            dup_id = data.getLong("dup_id");
            AddMessageHandler(Constants.EventMsg.eArResourceListEvent);
            Controller.brandsPool.GetDupTargetForMapAr(dup_id);
        }
    }

    @Override
    protected void DispatcherExec(Constants.EventMsg msg, Object param) {
        super.DispatcherExec(msg, param);
        // The cast assumes this event carries a DuplicationResourceListInfo. Matching dupId drops
        // replies meant for an earlier ID after a new intent has replaced dup_id.
        if (msg == Constants.EventMsg.eArResourceListEvent && ((DuplicationResourceListInfo) param).dupId == dup_id){
            dloadTask = AppController.GetAppController().GetResDownloadMgr().StartDownloadResource(((DuplicationResourceListInfo) param).GetDownLoadResources(), new UIResTaskHandler.UIResTaskListener() {
                @Override
                public void dloadFileComplete(ResNodeInfo resNode, boolean succed) {

                }

                @Override
                public void dloadProcess(long currentSize, long totalSize) {

                }

                @Override
                public void dloadComplete(ResDownloadTask task) {

                    // The scene opens only after the whole task reports completion, not per file.
                    EnterARScene();

                }
            });
            // Nothing left to download: no task starts, so AR opens at once.
            if (dloadTask == null) EnterARScene();
        }
    }

    private void EnterARScene()
    {
        //启动Unity, AR显示
        gotoActivity(UnityActivity.class, null);
    }
}
