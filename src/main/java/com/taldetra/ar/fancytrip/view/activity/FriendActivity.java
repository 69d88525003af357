/*
 * Lists the players the current user follows. A request carrying the user's id is sent on create,
 * on a new intent and on retry, and each one is sent only while an app token exists. The
 * getFollowPlayers reply either fills the adapter or, when it is empty or has no data, shows the
 * retry view.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.FollowPlayerLstAgent;
import com.taldetra.ar.fancytrip.view.adapter.FriendAdapter;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;

import java.util.Map;

public class FriendActivity extends BaseActivity {

    @InjectView(R.id.friend_list_view)
    private ListView friendlistView;
    private FriendAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends, "我的好友", false);
        AddMessageHandler(Constants.EventMsg.getFollowPlayers);
        LaunchIntent(getIntent());
        InitView();
    }

    @Override
    protected void DispatcherExec(Constants.EventMsg msg, Object param) {
        super.DispatcherExec(msg, param);
        switch (msg) {
            case getFollowPlayers:
                // A null reply changes nothing, neither the list nor the retry view.
                if (param != null) {
                    FollowPlayerLstAgent playerLstAgent = new Gson().fromJson(param.toString(), FollowPlayerLstAgent.class);
                    if (playerLstAgent != null && playerLstAgent.data != null) {
                        // An empty list shows the retry view and keeps whatever rows the adapter
                        // already holds.
                        if (playerLstAgent.data.size() > 0) {
                            RequestDataRetry(false);
                            adapter.setList(playerLstAgent.data);
                        } else {
                            RequestDataRetry(true);
                        }
                    } else {
                        RequestDataRetry(true);
                    }
                }
                break;
        }
    }

    @Override
    protected void NetWorkRetry() {
        super.NetWorkRetry();
        getFollowPlayer();
    }

    /**
     * Public entry point, so code holding this activity can navigate through BaseActivity's
     * gotoActivity.
     */
    public void GotoActivity(Class c, Bundle dataBundle) {
        gotoActivity(c, dataBundle);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LaunchIntent(intent);
        getFollowPlayer();
    }

    private void getFollowPlayer() {
        // Without a token no request is sent, so no reply arrives and the list stays as it was.
        if (Controller.appUser.appToken != null) {
            Map<String, Object> mapParam = RequestAction.getFollowPlayers.requestContent.getParameters();
            mapParam.put("playerid", Controller.appUser.GetUserId());
            Log.e("", "getFollowPlayer: " + Controller.appUser.GetUserId());
            AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getFollowPlayers);
        }
    }

    private void InitView() {
        // Injection has to run before friendlistView is used; the adapter is attached before the
        // first request, so the reply always has an adapter to fill.
        Injector.get(this).inject();
        adapter = new FriendAdapter(this);
        friendlistView.setAdapter(adapter);
        getFollowPlayer();
    }
}
