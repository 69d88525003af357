/*
 * Lists the signed-in user's collected baike entries and opens one in WebViewActivity when it is
 * tapped. onCreate registers for the getCollectionBaikeList event, builds the adapter and then
 * sends the request; onNewIntent and NetWorkRetry send it again. The reply arrives in
 * DispatcherExec as JSON text that Gson parses. A non-empty list goes to the adapter and clears
 * the retry state, while a null result or an empty list calls RequestDataRetry(true). A request is
 * sent only when the user id is non-zero and an app token exists.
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
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.CollectionBaiKeListInfo;
import com.taldetra.ar.fancytrip.view.adapter.CollectBaikeAdapter;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;

public class CollectBaikeActivity extends BaseActivity {

    @InjectView(R.id.content_list_view)
    private ListView listView;
    /**
     * Created in InitView; DispatcherExec and the click listener both use it, so InitView must run
     * before the first request is sent.
     */
    private CollectBaikeAdapter dataAdpater = null;


    @Override
    protected void DispatcherExec(Constants.EventMsg msg, Object param) {
        super.DispatcherExec(msg, param);
        switch (msg) {
            case getCollectionBaikeList:
                Log.e("收藏-百科", "Exec: " + param);
                // The reply is turned into text with toString and parsed; a null result or a null
                // data list counts as a failed load and shows the retry state.
                CollectionBaiKeListInfo baiKeListInfo = new Gson().fromJson(param.toString(), CollectionBaiKeListInfo.class);
                if (baiKeListInfo == null || baiKeListInfo.getPackgeBaike.data == null) {
                    RequestDataRetry(true);
                    return;
                }

                // An empty list is treated like a failed load, so the retry state appears instead
                // of an empty list.
                if (baiKeListInfo.getPackgeBaike.data.size() > 0) {
                    RequestDataRetry(false);
                    dataAdpater.SetData(baiKeListInfo.getPackgeBaike.data);
                } else {
                    RequestDataRetry(true);
                }
                break;
        }
    }

    @Override
    protected void NetWorkRetry() {
        super.NetWorkRetry();
        // Logged in here means a non-zero user id; with a zero id the retry sends no request.
        if (getLogin()) {
            getCollectionBaikeList("" + Controller.appUser.GetUserId());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_baike, "收藏 - 百科", false);
        LaunchIntent(getIntent());
        // Registered before the first request below is sent.
        AddMessageHandler(Constants.EventMsg.getCollectionBaikeList);
        InitView();
        if (getLogin()) {
            getCollectionBaikeList("" + Controller.appUser.GetUserId());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LaunchIntent(intent);
        if (getLogin()) {
            getCollectionBaikeList("" + Controller.appUser.GetUserId());
        }
    }

    /**
     * Returns true for any non-zero user id from Controller.appUser and false for zero, e.g. 0
     * gives false and 42 gives true; the id is also logged.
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
        dataAdpater = new CollectBaikeAdapter(this);
        listView.setAdapter(dataAdpater);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail URL is Http_Baike_Url with the item id appended, e.g. id 17 gives the
                // base followed by "17". The same id as text, plus the logo, title and summary, go
                // into the bundle alongside it.
                String url =  HttpRequestUrl.Http_Baike_Url  + dataAdpater.getItem(position).id;

                Bundle bundle = new Bundle();
                bundle.putString(Constants.BundleKey.KEY_BAIKE_DETAIL_DATA, url);
                bundle.putString("articleId", "" + dataAdpater.getItem(position).id);
                bundle.putString("logo", dataAdpater.getItem(position).logo);
                bundle.putString("name", dataAdpater.getItem(position).title);
                bundle.putString("desc", dataAdpater.getItem(position).summary);
                AppController.GetAppController().GotoActivity(CollectBaikeActivity.this, WebViewActivity.class, bundle);
            }
        });
    }
    /**
     * Puts the uid into the parameters of the getCollectionBaikeList request action and sends it
     * as a GET. Without an app token nothing is sent and no retry state is set.
     */
    private void getCollectionBaikeList(String playerid) {
        if (Controller.appUser.appToken != null) {
            RequestAction.getCollectionBaikeList
                    .requestContent
                    .getParameters()
                    .put("uid", playerid);
            Log.e("", "doCollectionDynamic: " + Controller.appUser.GetUserId());
            AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getCollectionBaikeList);
        }
    }
}
