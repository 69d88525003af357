/*
 * Lists the user's collected strategy entries and opens StrategyDetailActivity with the tapped
 * entry's id. onCreate registers for getCollectionStrategyList, creates the adapter and requests
 * the list when the user id is non-zero; onNewIntent and NetWorkRetry repeat the request under the
 * same check. DispatcherExec parses the reply with Gson and passes a non-empty list to the
 * adapter; a null at any level or an empty list shows the retry state. Unlike the baike and post
 * lists, this request is sent without checking for an app token.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.CollectionStrategyListInfo;
import com.taldetra.ar.fancytrip.view.adapter.CollectStrategyAdapter;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;

public class CollectStrategyActivity extends BaseActivity {

    @InjectView(R.id.content_list_view)
    private ListView listView;
    /**
     * Created in InitView; DispatcherExec and the click listener both use it, so InitView must run
     * before the first request.
     */
    private CollectStrategyAdapter dataAdapter;

    @Override
    protected void DispatcherExec(Constants.EventMsg msg, Object param) {
        super.DispatcherExec(msg, param);
        switch (msg) {
            case getCollectionStrategyList:
                Log.e("收藏攻略列表", "Exec: " + param);
                CollectionStrategyListInfo strategyListInfo = new Gson().fromJson(param.toString(), CollectionStrategyListInfo.class);
                // Each level of the reply is null-checked in turn, so a missing outer object, a
                // missing getPackgeStrategy or a missing data list each fall back to the retry
                // state before any data is read.
                if (strategyListInfo == null) {
                    RequestDataRetry(true);
                    return;
                }
                if (strategyListInfo.getPackgeStrategy == null || strategyListInfo.getPackgeStrategy.data == null) {
                    RequestDataRetry(true);
                    return;
                }

                // An empty list also shows the retry state rather than an empty list.
                if (strategyListInfo.getPackgeStrategy.data.size() > 0) {
                    RequestDataRetry(false);
                    dataAdapter.SetData(strategyListInfo.getPackgeStrategy.data);
                } else {
                    RequestDataRetry(true);
                }
                break;
        }
    }

    @Override
    protected void NetWorkRetry() {
        super.NetWorkRetry();
        if (getLogin()) {
            getCollectionStrategyList("" + Controller.appUser.GetUserId());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_strategy, "收藏 - 攻略", false);
        LaunchIntent(getIntent());
        AddMessageHandler(Constants.EventMsg.getCollectionStrategyList);
        InitView();
        if (getLogin()) {
            getCollectionStrategyList("" + Controller.appUser.GetUserId());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LaunchIntent(intent);
        if (getLogin()) {
            getCollectionStrategyList("" + Controller.appUser.GetUserId());
        }
    }

    private void InitView() {
        Injector.get(this).inject();
        dataAdapter = new CollectStrategyAdapter(this);
        listView.setAdapter(dataAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Only the entry id is passed, as text under "StrategyID", e.g. id 12 becomes
                // "12".
                bundle.putString("StrategyID", "" + dataAdapter.getItem(position).id);
                AppController.GetAppController().GotoActivity(CollectStrategyActivity.this, StrategyDetailActivity.class, bundle);

            }
        });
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

    /**
     * Puts the uid into the getCollectionStrategyList request parameters and sends a GET, with no
     * app token check, so a non-zero user id is enough to send it.
     */
    private void getCollectionStrategyList(String playerid) {
        RequestAction.getCollectionStrategyList
                .requestContent
                .getParameters()
                .put("uid", playerid);
        Log.e("", "doCollectionDynamic: " + Controller.appUser.GetUserId());
        AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getCollectionStrategyList);

    }
}
