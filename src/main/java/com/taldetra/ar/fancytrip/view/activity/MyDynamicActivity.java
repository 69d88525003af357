/*
 * Lists posts fetched for the current user id in a plain ListView, and opens a post's detail
 * screen when a row is tapped. The list is requested on create, on network retry and on every new
 * intent, and the getMyDynamicList reply replaces the adapter data. dynamicPosition remembers the
 * tapped row, so that a later DYNAMIC_LIST_GETVIEW event carrying one post as JSON updates only
 * that row. Audio played through the adapter is stopped when the screen pauses.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.Dynamic;
import com.taldetra.ar.fancytrip.model.bean.DynamicsRequest;
import com.taldetra.ar.fancytrip.view.adapter.DynamicListAdapter;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;

import java.util.Map;

public class MyDynamicActivity extends BaseActivity implements DynamicListAdapter.DynamicItemOnClick{
    @InjectView(R.id.content_list_view)
    private ListView listView;
    private DynamicListAdapter dynamicListAdapter;
    /**
     * Index of the last tapped row. It is 0 until a tap happens, so an update event that arrives
     * before any tap is applied to row 0.
     */
    private int dynamicPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_footlab,"我的 - 足迹",false);
        LaunchIntent(getIntent());
        // Handlers are registered before getMyDynamicList sends the first request below.
        AddMessageHandler(Constants.EventMsg.getMyDynamicList);
        AddMessageHandler(Constants.EventMsg.DYNAMIC_LIST_GETVIEW);
        InitView();
        getMyDynamicList();
    }

    @Override
    protected void DispatcherExec(Constants.EventMsg msg, Object param) {
        super.DispatcherExec(msg, param);
        switch (msg) {
            case DYNAMIC_LIST_GETVIEW:
                Log.e("返回更新item", "getDynamics: " );
                if (param != null) {
                    Dynamic dynamic = new Gson().fromJson(param.toString(),Dynamic.class);
                    // Stores the updated post in the adapter, then rebinds only that row's view
                    // instead of redrawing the whole list.
                    dynamicListAdapter.setDateNotifyItem(dynamic,dynamicPosition);
                    updateItem(dynamicPosition);
                }
                break;
            case getMyDynamicList:
                Log.e("收藏贴", "Exec: " +  param);
                DynamicsRequest dynamicsRequest = new Gson().fromJson(param.toString(),DynamicsRequest.class);
                if (dynamicsRequest != null && dynamicsRequest.data != null) {
                    // A non-empty reply replaces the rows. An empty or missing list calls
                    // RequestDataRetry(true) and leaves the old rows in the adapter.
                    if (dynamicsRequest.data.size() > 0) {
                        RequestDataRetry(false);
                        dynamicListAdapter.setDateNotify(dynamicsRequest.data);
                    }
                    else {
                        RequestDataRetry(true);
                    }
                } else {
                    RequestDataRetry(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void NetWorkRetry() {
        super.NetWorkRetry();
        getMyDynamicList();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LaunchIntent(intent);
        getMyDynamicList();
    }

    private void getMyDynamicList(){
        Log.e("", "getMyDynamicList: " + Controller.appUser.GetUserId());
        // A user id of 0 means logged out: a toast asks the user to log in and no request is sent.
        if (Controller.appUser.GetUserId() != 0) {
            Map<String,Object> mapParam = RequestAction.getMyDynamicList.requestContent.getParameters();
            mapParam.put("playerid",Controller.appUser.GetUserId());
            Log.e("", "getMyDynamicList: " + Controller.appUser.GetUserId() );
            AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getMyDynamicList);
        }else {
            Toast.makeText(this,"请登录",Toast.LENGTH_LONG).show();
        }
    }

    private void updateItem(int position) {
        // Only visible rows have child views, so the child index is the position minus the first
        // visible position; for example, first visible 5 and position 7 gives child 2. Rows off
        // screen are skipped and pick up the adapter data when they are bound later.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            View view = listView.getChildAt(position - firstVisiblePosition);
            dynamicListAdapter.getView(position, view, listView);
        }
    }

    @Override
    public void onDynamicItemClick(int position) {
        dynamicPosition = position;
        Bundle bundle = new Bundle();
        bundle.putString(Constants.BundleKey.KEY_DYNAMIC_DETAIL_DATA,new Gson().toJson( dynamicListAdapter.getItem(position)));
        // Start type 1 here, while the message screen uses 0 for the same detail screen.
        bundle.putInt(Constants.BundleKey.Dynamic_Start_Type,1);
        gotoActivity(DynamicDetailActivity.class,bundle);
    }

    private void InitView(){
        Injector.get(this).inject();
        dynamicListAdapter=new DynamicListAdapter(this,this);
        listView.setAdapter(dynamicListAdapter);
    }

    @Override
    protected void onPause() {
        // The null check covers a pause before InitView has created the adapter; audio is stopped
        // before the base class pauses.
        if (dynamicListAdapter != null) {
            dynamicListAdapter.stopAudioPlaying();
        }
        super.onPause();
    }
}
