/*
 * Lists brands whose resource packs can be downloaded and opens the AR Unity mode for brands that
 * are complete. onCreate registers two event messages and asks for the brand list; DispatcherExec
 * receives the replies. Clicking a row either launches UnityActivity with the brand's data or
 * stores the row position and requests that brand's missing resources. When that reply arrives the
 * download starts, and progress is drawn into the stored row. Because thisDownloadPosition is a
 * single field, progress is shown for only one row at a time.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.UnityActivity;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.ObjHashSet;
import com.taldetra.ar.fancytrip.model.bean.BrandsRequest;
import com.taldetra.ar.fancytrip.model.bean.UnityData;
import com.taldetra.ar.fancytrip.resource.ResDownloadTask;
import com.taldetra.ar.fancytrip.resource.ResNodeInfo;
import com.taldetra.ar.fancytrip.resource.UIResTaskHandler;
import com.taldetra.ar.fancytrip.view.adapter.ResourceListAdapter;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;

import java.util.List;

public class ResourcesDownloadActivity extends BaseActivity implements ResourceListAdapter.ResourceClickDownload{

    /**
     * Holds -1 until a row is clicked for download. It is set in onDownloadClick and read by every
     * progress and completion callback.
     */
    private int thisDownloadPosition=-1;
    /**
     * Holds the resources still missing for the clicked brand and is cleared when the download
     * completes.
     */
    private List<ResNodeInfo> downLoadLst;
    private ResourceListAdapter resourceListAdapter ;
    private static String TAG=ResourcesDownloadActivity.class.getSimpleName();
    @InjectView(R.id.resources_list)
    public ListView resources_list;
    @Override
    protected void DispatcherExec(Constants.EventMsg msg, Object param) {
        super.DispatcherExec(msg, param);
        switch (msg) {
            case getBrandListForChoose:
                Log.e(TAG, "Exec: " +param);
                // The param is cast to ObjHashSet; a null or empty list leaves the adapter as it
                // was.
                List<BrandsRequest.BrandList> brandLists = ((ObjHashSet) param).toList();
                if (brandLists != null && brandLists.size() > 0) {
                    resourceListAdapter.setBrandList(brandLists);
                }
                break;
            case getBrandsDownloadResource:
                downLoadLst = (List<ResNodeInfo>)param;

                if (downLoadLst!=null && downLoadLst.size()>0){
                    for (int i=0;i<downLoadLst.size();i++){
                        Log.e(TAG, "未下载资源Exec: " + downLoadLst.get(i).localName);
                    }
                    // The row shows 0% before the manager reports any progress.
                    resourceListAdapter.setDownloadProgress(thisDownloadPosition,0);
                    updateItem(thisDownloadPosition);
                    AppController.GetAppController().GetResDownloadMgr().StartDownloadResource(downLoadLst, new UIResTaskHandler.UIResTaskListener() {
                        @Override
                        public void dloadFileComplete(ResNodeInfo resNode, boolean succed) {
                        }
                        @Override
                        public void dloadProcess(long currentSize, long totalSize) {
                            // Progress as a whole percentage: 3,000 of 12,000 bytes gives 0.25,
                            // which becomes 25.
                            final int progress = (int)(((double)currentSize/(double)totalSize)*100);
                            // Adapter and list updates are posted to the UI thread with
                            // runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resourceListAdapter.setDownloadProgress(thisDownloadPosition,progress);
                                    updateItem(thisDownloadPosition);
                                }
                            });

                        }
                        @Override
                        public void dloadComplete(ResDownloadTask task) {
                            Log.e(TAG, "dloadComplete: " );
                            downLoadLst = null;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Sets the row's progress to -1 once the download is done,
                                    // then refreshes that row and the whole list.
                                    resourceListAdapter.setDownloadProgress(thisDownloadPosition,-1);
                                    updateItem(thisDownloadPosition);
                                    resourceListAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }else {
                    // An empty or null list means the brand has nothing left to download.
                    Toast.makeText(ResourcesDownloadActivity.this,"资源已全部下载完成",Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resources_download,"资源下载",false);
        Injector.get(this).inject();
        // Both messages are registered before the brand list is requested, so the reply is
        // dispatched to this activity.
        AddMessageHandler(Constants.EventMsg.getBrandListForChoose);
        AddMessageHandler(Constants.EventMsg.getBrandsDownloadResource);
        // This activity is passed in as the click callback, so row clicks arrive in
        // onDownloadClick.
        resourceListAdapter = new ResourceListAdapter(this,this);
        resources_list.setAdapter(resourceListAdapter);
        Controller.brandsPool.getBrandsList();
    }

    @Override
    public void onDownloadClick(int position,boolean downloadSuccess,BrandsRequest.BrandList brandList) {
        //点击
        if (downloadSuccess){
            Toast.makeText(ResourcesDownloadActivity.this,"资源已全部下载完成",Toast.LENGTH_LONG).show();

            Bundle bundle = new Bundle();
            bundle.putString(Constants.BundleKey.KEY_UNITY_MODE, "1");

            Gson gson = new Gson();
            UnityData ar = new UnityData();
            ar.Id = ""+brandList.id;
            ar.ids = Controller.brandsPool.getUnityIdList();
            String jsonObject = gson.toJson(ar);
            bundle.putString(Constants.BundleKey.KEY_DUPICATION_INFO_DATA, jsonObject);

            AppController.GetAppController().GotoActivity(this, UnityActivity.class, bundle);

            if (UnityActivity.IsStarted())
            {
                AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.eSetDupInfoEvent, jsonObject);
            }
        }else {
            //下载中
            thisDownloadPosition=position;
            // The string id is parsed to a long; the reply comes back as
            // getBrandsDownloadResource.
            Controller.brandsPool.getBrandsDownloadResource(Long.parseLong(brandList.id));
        }
    }

    @Override
    protected void NetWorkRetry() {
        super.NetWorkRetry();
        // After a network retry the brand list is requested again.
        Controller.brandsPool.getBrandsList();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reloads the brand list and refreshes the list that is already shown.
        Controller.brandsPool.getBrandsList();
        if (resourceListAdapter != null){
            resourceListAdapter.notifyDataSetChanged();
        }
    }

    /*
 * 更新listView某item
 * */
    private void updateItem(int position){
        // Only rows on screen have a child view, at index position minus the first visible
        // position; for example, position 7 with first visible 5 gives child 2. getView then
        // rebinds just that view, and rows off screen are skipped.
        int start = resources_list.getFirstVisiblePosition();
        int end = resources_list.getLastVisiblePosition();
        if(position >= start && position <= end){
            View view = resources_list.getChildAt(position - start);
            resourceListAdapter.getView(position, view, resources_list);
        }
    }
}
