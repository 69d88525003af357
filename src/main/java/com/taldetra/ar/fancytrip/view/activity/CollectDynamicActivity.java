/*
 * Lists the signed-in user's collected posts, opens a post's detail screen on tap, and patches
 * that row when an updated post comes back. onCreate registers for getCollectionDynamicList and
 * DYNAMIC_LIST_GETVIEW and then requests the list; onNewIntent and NetWorkRetry request it again.
 * DispatcherExec parses the list reply with Gson into the adapter, or shows the retry state for a
 * null or empty list. onDynamicItemClick records the tapped position in dynamicPosition, and the
 * DYNAMIC_LIST_GETVIEW branch later uses it to replace and redraw that item. The adapter's audio
 * is stopped on each tap and in onPause.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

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

public class CollectDynamicActivity extends BaseActivity implements DynamicListAdapter.DynamicItemOnClick {
    @InjectView(R.id.content_list_view)
    private ListView listView;
    private DynamicListAdapter dynamicListAdapter;
    /**
     * Position of the last tapped post, starting at 0 before any tap. A DYNAMIC_LIST_GETVIEW
     * update is applied at this index, so it must still point at the same post when the detail
     * screen sends its result.
     */
    private int dynamicPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_postcard, "收藏 - 帖子", false);
        AddMessageHandler(Constants.EventMsg.getCollectionDynamicList);
        AddMessageHandler(Constants.EventMsg.DYNAMIC_LIST_GETVIEW);
        LaunchIntent(getIntent());
        InitView();
        if (getLogin()) {
            getCollectionDynamicList("" + Controller.appUser.GetUserId());
        }
    }

    @Override
    protected void DispatcherExec(Constants.EventMsg msg, Object param) {
        super.DispatcherExec(msg, param);
        switch (msg) {
            case getCollectionDynamicList:
                Log.e("收藏贴", "Exec: " + param);
                // A null parse result or a null data list counts as a failed load and shows the
                // retry state.
                DynamicsRequest dynamicsRequest = new Gson().fromJson(param.toString(), DynamicsRequest.class);
                if (dynamicsRequest == null || dynamicsRequest.data == null) {
                    RequestDataRetry(true);
                    return;
                }

                // An empty list is handled the same way as a failed load.
                if (dynamicsRequest.data.size() > 0) {
                    RequestDataRetry(false);
                    dynamicListAdapter.setDateNotify(dynamicsRequest.data);
                } else {
                    RequestDataRetry(true);
                }
                break;
            case DYNAMIC_LIST_GETVIEW:
                Log.e("返回更新item", "getDynamics: ");
                // A null param skips the update; otherwise the post parsed from JSON replaces the
                // adapter item at dynamicPosition, and that row is redrawn in place.
                if (param != null) {
                    Dynamic dynamic = new Gson().fromJson(param.toString(), Dynamic.class);
                    dynamicListAdapter.setDateNotifyItem(dynamic, dynamicPosition);
                    updateItem(dynamicPosition);
                }
                break;
        }

    }

    @Override
    public void onDynamicItemClick(int position) {
        // Audio playback in the adapter is stopped before leaving for the detail screen.
        if (dynamicListAdapter != null) {
            dynamicListAdapter.stopAudioPlaying();
        }
        dynamicPosition = position;
        Bundle bundle = new Bundle();
        // The tapped item travels to the detail screen as JSON, together with start type 1.
        bundle.putString(Constants.BundleKey.KEY_DYNAMIC_DETAIL_DATA, new Gson().toJson(dynamicListAdapter.getItem(position)));
        bundle.putInt(Constants.BundleKey.Dynamic_Start_Type, 1);
        gotoActivity(DynamicDetailActivity.class, bundle);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LaunchIntent(intent);
        if (getLogin()) {
            getCollectionDynamicList("" + Controller.appUser.GetUserId());
        }
    }

    @Override
    protected void NetWorkRetry() {
        super.NetWorkRetry();
        if (getLogin()) {
            getCollectionDynamicList("" + Controller.appUser.GetUserId());
        }
    }

    /**
     * Returns true for any non-zero user id, e.g. 0 gives false and 42 gives true; the id is also
     * logged.
     */
    public boolean getLogin() {
        long isLogin = Controller.appUser.GetUserId();
        Log.e("login?", "onClick: " + isLogin
        );
        if (isLogin == 0) {
            return false;
        } else {
            return true;
        }
    }

    private void InitView() {
        Injector.get(this).inject();
        dynamicListAdapter = new DynamicListAdapter(this, this);
        listView.setAdapter(dynamicListAdapter);
    }

    @Override
    protected void fancyOnBackPressed() {
        super.fancyOnBackPressed();
    }

    /**
     * Puts the user id under "playerid" in the getCollectionDynamicList request parameters and
     * sends a GET; without an app token nothing is sent.
     */
    private void getCollectionDynamicList(String playerid) {
        if (Controller.appUser.appToken != null) {
            RequestAction.getCollectionDynamicList
                    .requestContent
                    .getParameters()
                    .put("playerid", playerid);
            Log.e("", "doCollectionDynamic: " + Controller.appUser.GetUserId());
            AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getCollectionDynamicList);
        }
    }

    @Override
    protected void onPause() {
        // Adapter audio is stopped each time the activity pauses, before the framework's own pause
        // handling runs.
        if (dynamicListAdapter != null) {
            dynamicListAdapter.stopAudioPlaying();
        }
        super.onPause();
    }

    /**
     * Redraws one row in place when its position lies between the first and last visible
     * positions. The child index is the position minus the first visible position, e.g. position 7
     * with first visible 5 maps to child 2, and getView rebinds that existing view. Off-screen
     * positions are skipped and get the new data when getView next runs for them.
     */
    private void updateItem(int position) {
        int visiblePosition = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();
        if (position >= visiblePosition && position <= lastPosition) {
            View view = listView.getChildAt(position - visiblePosition);
            dynamicListAdapter.getView(position, view, listView);
        }
    }
}
