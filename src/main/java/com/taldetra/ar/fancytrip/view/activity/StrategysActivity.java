/*
 * Lists recommended strategies for the current location. onCreate registers for
 * eGetRecommendStrategyLst and sets up the list and adapter before making the first request,
 * because the reply arrives later through DispatcherExec and fills that adapter. A new intent or a
 * network retry requests the list again. Tapping an item opens StrategyDetailActivity with that
 * item's id and title.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.RecommendStrategy;
import com.taldetra.ar.fancytrip.view.adapter.NominateStrategyAdapter;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;

/**
 * 推荐攻略列表（推荐页"更多"）。按当前位置请求推荐攻略，点击条目进入攻略详情。
 */
public class StrategysActivity extends BaseActivity {

    /**
     * Filled by Injector in InitView, which can set it even though it is private.
     */
    @InjectView(R.id.content_list_view)
    private ListView listView;
    private NominateStrategyAdapter strategyAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_strategy, "攻略列表", false);
        // Registered before getStrategyList, so a reply that arrives quickly is not missed.
        AddMessageHandler(Constants.EventMsg.eGetRecommendStrategyLst);
        // Must run before getStrategyList so that strategyAdapter exists when the reply is
        // dispatched.
        InitView();
        getStrategyList();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getStrategyList();
    }

    @Override
    protected void NetWorkRetry() {
        super.NetWorkRetry();
        getStrategyList();
    }

    @Override
    protected void DispatcherExec(Constants.EventMsg msg, Object param) {
        super.DispatcherExec(msg, param);
        switch (msg) {
            case eGetRecommendStrategyLst:
                Log.e("推荐攻略列表", "Exec: " + param);
                // A null reply takes the same path as a reply with no items.
                if (param == null) {
                    RequestDataRetry(true);
                    return;
                }
                RecommendStrategy strategy = new Gson().fromJson(param.toString(), RecommendStrategy.class);
                // 没有数据时显示"暂无数据"，有数据时填充列表
                if (strategy != null && strategy.data != null && strategy.data.size() > 0) {
                    RequestDataRetry(false);
                    strategyAdapter.setList(strategy.data);
                } else {
                    RequestDataRetry(true);
                }
                break;
            default:
                break;
        }
    }

    private void InitView() {
        Injector.get(this).inject();
        strategyAdapter = new NominateStrategyAdapter(this);
        listView.setAdapter(strategyAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Prefixing "" turns the id into a String whatever its type. Both values come from
                // the adapter's current list at the tapped position.
                bundle.putString("StrategyID", "" + strategyAdapter.getItem(position).id);
                bundle.putString("StrategyTitle", strategyAdapter.getItem(position).title);
                gotoActivity(StrategyDetailActivity.class, bundle);
            }
        });
    }

    //获取当前位置的推荐攻略
    private void getStrategyList() {
        // Uses the location Controller.appLocation currently holds. The answer comes back
        // asynchronously as eGetRecommendStrategyLst.
        Controller.datasPool.GetRecommendStrategyLstData(Controller.appLocation.getLatLng());
    }
}
