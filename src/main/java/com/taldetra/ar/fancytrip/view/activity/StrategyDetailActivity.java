/*
 * Shows one travel-guide article whose ID comes from the launching intent. The ID drives a
 * background GET whose JSON is parsed into a header plus a vertical stack of per-node views. Title
 * nodes also feed a right-hand drawer catalog, and childItem maps each node's data text to its
 * view so a catalog tap can scroll there. The collection checkbox sends requests through the app's
 * shared request object, and Exec handles the two registered reply events, keeping strategyStatus
 * and the checkbox in step. onCreate and onNewIntent both go through UpdateContent, so a reused
 * instance reloads for a new ID.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.model.bean.CollectionStrategyInfo;
import com.taldetra.ar.fancytrip.model.bean.CollectionStrategyStatus;
import com.taldetra.ar.fancytrip.model.bean.StrategyDetailInfo;
import com.taldetra.ar.fancytrip.model.bridges.ShareBridge;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;
import com.taldetra.ar.fancytrip.view.dialog.ShareDialog;
import com.taldetra.ar.fancytrip.view.widget.layoutFancy.StrategyHeaderLayout;
import com.taldetra.ar.fancytrip.view.widget.layoutFancy.StrategyHolder;
import com.taldetra.ar.fancytrip.view.widget.layoutFancy.StrategyImage;
import com.taldetra.ar.fancytrip.view.widget.layoutFancy.StrategyNode;
import com.taldetra.ar.fancytrip.view.widget.layoutFancy.StrategySubTitle;
import com.taldetra.ar.fancytrip.view.widget.layoutFancy.StrategyText;
import com.taldetra.ar.fancytrip.view.widget.layoutFancy.StrategyTitle;
import com.taldetra.ar.fancytrip.view.widget.layoutFancy.StrategyVideo;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 攻略详情
 */
public class StrategyDetailActivity extends BaseActivity implements MessageDispatch.IMessageHandler<Constants.EventMsg> {

    @InjectView(R.id.strategy_detail_title)
    private TextView txt_title;
    @InjectView(R.id.strategy_catalog)
    private TextView imgCatalog;
    @InjectView(R.id.scrollview_linelayout)//攻略分布布局
    private LinearLayout linearLayout;
    @InjectView(R.id.scrollview_content)//攻略内容scrollView
    private ScrollView scrollView;


    @InjectView(R.id.strategy_btn_back)
    private TextView btn_back;
    /**
     * Set from the extras in onCreate and again in UpdateContent; used for the detail URL, the
     * share link and both collection requests.
     */
    private String strategyId;

    @InjectView(R.id.dynamic_collection_size)//收藏
    private CheckBox dynamic_collection_size;
    @InjectView(R.id.dynamic_transmit_size)//分享
    private TextView dynamic_transmit_size;

    /**
     * Assigned only in onPostExecute, so it is null until the first load finishes and again after
     * a failed load; sharing shows nothing while it is null.
     */
    StrategyDetailInfo strategyDetailInfo;

    /**
     * Rebuilt by SetContentData from title nodes (type 6) only; the drawer reads it afresh each
     * time it opens.
     */
    private List<StrategyCatalogContent> listCatalogDatas = new LinkedList<>();
    private detailStrategyCatalog strategyCatalog;
    private DrawerLayout drawer;

    /**
     * Last confirmed collected state, used to undo checkbox toggles and to choose which toast a
     * successful collection reply shows.
     */
    private boolean strategyStatus = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategydetail, "攻略详情",true);

        // Both events are registered before UpdateContent below can send the status request.
        registerMsgHandler(Constants.EventMsg.doCollectionStrategy);
        registerMsgHandler(Constants.EventMsg.doCollectionStrategyStatus);
        // detailStrategyCatalog uses this reference to inflate rows and to forward row taps back
        // here.
        thisActivity = this;
        // getExtras() is not null-checked, so the launching intent has to carry extras.
        strategyId  = getIntent().getExtras().getString("StrategyID");
        // Injection runs here, so the annotated views are set before UpdateContent and the
        // listeners use them.
        InitView();
        //首次进入执行一次更新操作，当设置了singleTop时，后续的更新操作由系统调用onNewIntent执行
        UpdateContent(getIntent().getExtras());
    }

    @Override
    public void Exec(Constants.EventMsg msg, Object param) {
        switch (msg) {
            case doCollectionStrategy: {
               Log.e("攻略" , "Exec: " + param);

               if (param != null){
                   // param is the reply as JSON text, parsed with Gson into the reply bean.
                   CollectionStrategyInfo collectionStrategyInfo = new Gson().fromJson(param.toString() , CollectionStrategyInfo.class);
                   // On success the checkbox becomes the opposite of the old state and the flag
                   // flips: with strategyStatus false the box is checked, "收藏成功" is shown and
                   // strategyStatus becomes true. On failure the box is reset to strategyStatus,
                   // undoing the toggle the click made.
                   if (collectionStrategyInfo.doCollection!= null&&collectionStrategyInfo.doCollection.success){
                       if (strategyStatus){
                           dynamic_collection_size.setChecked(false);
                           Toast.makeText(this,"已取消收藏",Toast.LENGTH_LONG).show();
                       }else {
                           dynamic_collection_size.setChecked(true);
                           Toast.makeText(this,"收藏成功",Toast.LENGTH_LONG).show();
                       }
                       strategyStatus = strategyStatus ? false:true;
                   }else {
                       dynamic_collection_size.setChecked(strategyStatus);
                       Toast.makeText(this,"操作失败",Toast.LENGTH_LONG).show();
                   }
               }

                break;
            }
            case doCollectionStrategyStatus: {
                Log.e("攻略状态" , "Exec: " + param);
                if (param != null ){
                    // This local shadows the field, which is why the field is reached through
                    // this.strategyStatus below.
                    CollectionStrategyStatus strategyStatus = new Gson().fromJson(param.toString() , CollectionStrategyStatus.class);
                    if (strategyStatus != null && strategyStatus.whetherCollection != null && strategyStatus.whetherCollection.success){
                        // Only a successful reply overwrites the stored state; otherwise the
                        // earlier value and checkbox stay.
                        this.strategyStatus = strategyStatus.whetherCollection.data;
                        dynamic_collection_size.setChecked(this.strategyStatus);
                    }
                }

                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // A reused instance loads whatever ID the new intent carries.
        UpdateContent(intent.getExtras());

    }

    private void registerMsgHandler(Constants.EventMsg msg) {

        AddMessageHandler(msg);

    }
    @Override
    protected void onPause() {
        // header is null until the first successful load; stopping its audio here keeps it from
        // playing while the screen is hidden.
        if (header != null) {
            header.stopAudioPlaying();
        }
        super.onPause();
    }

    /**
     * Recreated on every load by SetContentData; it also receives audio nodes, which get no view
     * of their own.
     */
    private StrategyHeaderLayout header;

    /**
     * Insertion-ordered map from a node's data text to its root view, cleared on each rebuild; a
     * repeated data text keeps only the later view. Catalog taps look titles up here.
     */
    private LinkedHashMap<String,View> childItem = new LinkedHashMap<String, View>();
    public class ImageParam{
        public int width;
        public int height;
    }
    private void InitView() {

        Injector.get(this).inject();

        //收藏
        dynamic_collection_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user ID of 0 means not logged in.
                if (Controller.appUser.GetUserId() != 0) {
                    StrategyDetailsCollection(""+Controller.appUser.GetUserId(),strategyId);
                } else {
                    // The click has toggled the CheckBox; nothing was collected, so it is put back.
                    dynamic_collection_size.setChecked(strategyStatus);
                    Toast.makeText(StrategyDetailActivity.this, "未登录", Toast.LENGTH_LONG).show();
                    gotoActivity(LoginActivity.class,null);
                }

            }
        });

        // The drawer and its catalog panel are looked up directly rather than injected; nav_view
        // holds the catalog item list.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        strategyCatalog = new detailStrategyCatalog();
        strategyCatalog.OnInit(findViewById(R.id.nav_view));

        //目录
        imgCatalog.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showCatalog();
            }
        });

        //返回按钮
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                fancyOnBackPressed();
            }
        });


        //分享
        dynamic_transmit_size.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                OnShareHandler();
            }
        });

    }

    /**
     * The dialog opens only once the detail has loaded; any exception, for example from a missing
     * logo, is logged and dropped, so the tap does nothing.
     */
    private void OnShareHandler(){
        try {
            ShareBridge bridge = new ShareBridge();
            bridge.title = "三时推荐攻略";
            if (strategyId == null ){
                strategyId  = getIntent().getExtras().getString("StrategyID");
            }
            // The share link is the share base URL followed by the raw strategy ID.
            bridge.url = HttpRequestUrl.strategyShareUrl+strategyId;
            if (strategyDetailInfo != null ) {
                bridge.photo_url = strategyDetailInfo.logo.data;
                bridge.desc = ""+strategyDetailInfo.desc;
                bridge.type = Constants.ShareContent.strategy;
                ShareDialog.Show(this, bridge, new ShareDialog.onShareComplete() {
                    @Override
                    public void onShareComplete() {
                        Toast.makeText(StrategyDetailActivity.this,"分享成功",Toast.LENGTH_LONG).show();
                    }
                });
            }

        } catch (Exception e) {
            Log.e("分享", "onClick: "+e.getMessage() );
        }
    }
    /**
     * True for any nonzero user ID, the same test the collection click uses.
     */
    public boolean getLogin(){
        long isLogin = Controller.appUser.GetUserId();
        Log.e("login?", "onClick: "+isLogin );
        if (isLogin != 0)
            return true;
        return false;
    }
    //点击目录
    public void OnClickCatalogItemHandler(StrategyCatalogContent obj) {

        Toast.makeText(this, "选择目录 " + obj.content, Toast.LENGTH_LONG).show();
        drawer.closeDrawer(Gravity.RIGHT);
        // Only a title text registered in childItem scrolls; otherwise the drawer just closes.
        if (childItem.containsKey(obj.content)) {
            scrollView.scrollTo(0, childItem.get(obj.content).getTop());
        }

    }

    private StrategyDetailActivity thisActivity;
    /**
     * Drawer rows are rebuilt from the current list on every open, so they follow the last load.
     */
    private void showCatalog() {
        strategyCatalog.SetData(listCatalogDatas);
        drawer.openDrawer(Gravity.RIGHT);
    }

    //处理攻略详细
    private void SetContentData(StrategyDetailInfo data) {
        // Views and the title map are cleared first so a reload does not stack old views; with
        // null data the page stays empty.
        linearLayout.removeAllViews();
        childItem.clear();
        if (data != null ) {
            header = new StrategyHeaderLayout(this);
            header.UpdateContent(data);
            linearLayout.addView(header.getRootView());

            listCatalogDatas.clear();

            // index counts the views added after the header, starting at 1 because the start entry
            // takes 0, so a title's id is its own view's position: text, image, then title gives
            // the title id 3.
            int index = 0;
            StrategyCatalogContent catalog = new StrategyCatalogContent();
            catalog.id = index++;
            catalog.content = "开始";

            for (StrategyDetailInfo.StrategyDetailInfoNode node : data.content) {
                StrategyHolder holder = null;
                if (node.type == 1) {//文字
                    holder = new StrategyText(this);
                } else if (node.type == 2) {//图片
                    holder = new StrategyImage(this);
                } else if (node.type == 3) {//音频
                    // Audio goes to the header and adds no view, so it moves neither index nor
                    // childItem.
                    if (header != null && node.data != null){
                        header.createMusic(node.data);
                    }

                } else if (node.type == 4) {//视频
                    holder = new StrategyVideo(this);
                } else if (node.type == 5) {

                } else if (node.type == 6) {//标题,如：《天门山》
                    holder = new StrategyTitle(this);
                    StrategyCatalogContent catalog1 = new StrategyCatalogContent();
                    catalog1.id = index;
                    catalog1.content = node.data;
                    listCatalogDatas.add(catalog1);
                } else if (node.type == 7) {//小标题,如：什么是金山栈道索道？
                    holder = new StrategySubTitle(this);
                } else if (node.type == 101) {//节点
                    holder = new StrategyNode(this);
                }
                if (holder != null) {

                    holder.UpdateContent(node);
                    linearLayout.addView(holder.getRootView());
                    // node.data is the lookup key the catalog later uses to find this view.
                    childItem.put(node.data, holder.getRootView());
                    index++;
                }
            }

        }

    }
    //填充攻略数据
    private void UpdateContent(Bundle bundle) {
        // A return to this screen (back from login, reordered to the front) carries no extras and
        // keeps the article shown.
        if (linearLayout != null && bundle != null)
            linearLayout.removeAllViews();
        if (bundle != null) {
            String title = bundle.getString("StrategyTitle");
            if (title != null && !title.isEmpty()){
            }
            // The ID is reread from the bundle; the status check is sent only for a logged-in
            // user.
            strategyId = bundle.getString("StrategyID");
            if (Controller.appUser.GetUserId() != 0) {
                StrategyCollectionStatus(""+Controller.appUser.GetUserId(),strategyId);
            }
            // Download and parsing run off the main thread; onPostExecute runs on the UI thread to
            // store the result and rebuild the page. An empty reply, a parse exception or success
            // false all leave data null.
            new AsyncTask<Void, Void, Void>() {
               StrategyDetailInfo data = null;
                @Override
                protected Void doInBackground(Void... voids) {

                    String webApi = HttpRequestUrl.Http_Strategy_Url + strategyId ;
                    String dataContent = HttpRequest.sendGet(webApi);
                    Log.e("攻略", "doInBackground: "+dataContent);
                    if (dataContent != null && !dataContent.isEmpty()) {
                        try {
                            Gson gson = new Gson();
                            StrategyRequest request = gson.fromJson(dataContent, StrategyRequest.class);
                            // The reply is expected as an object whose getStrategyDetails member
                            // holds success, errorCode and data, matching StrategyRequest.
                            if (request != null && request.getStrategyDetails != null && request.getStrategyDetails.success){
                                data = request.getStrategyDetails.data;
                            }else {
                                data = null;
                            }
                        } catch (Exception e) {
                            data = null;
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Stored before the rebuild so sharing sees the same data the page shows.
                    StrategyDetailActivity.this.strategyDetailInfo = data;
                    SetContentData(data);
                }
            }.execute();
        }
    }

    //攻略详情收藏
    private void StrategyDetailsCollection(String uid,String cid){

        // Without an app token no request is sent and no reply comes to Exec; the parameters are
        // written into the action's parameter map before the action is sent.
        if (Controller.appUser.appToken != null){
            Map<String, Object> mapParam = RequestAction.StrategyDetailsCollection.requestContent.getParameters();
            mapParam.put("uid", uid);
            mapParam.put("cid", cid);
            mapParam.put("type","2");
            AppController.GetAppController().getRequest().sendGetRequest(RequestAction.StrategyDetailsCollection);


        }
    }
    //检测攻略收藏状态
    private void StrategyCollectionStatus(String uid,String cid){

        // Same token gate and parameter pattern as the collection request, sent through the
        // StrategyCollectionStatus action.
        if (Controller.appUser.appToken != null){
            Map<String, Object> mapParam = RequestAction.StrategyCollectionStatus.requestContent.getParameters();
            mapParam.put("uid", uid);
            mapParam.put("cid", cid);
            mapParam.put("type","2");
            AppController.GetAppController().getRequest().sendGetRequest(RequestAction.StrategyCollectionStatus);

        }
    }
    //目录数据
    public class StrategyCatalogContent{
        public int id;
        public String content;
    }

    //目录项
    public class detailStrategyCatalog {

        @InjectView(R.id.items_list)
        private LinearLayout itemList;

        public void OnInit(View view) {
            Injector.get().injectCtlHelper(this, view);
        }

        public void SetData(List<StrategyCatalogContent> data) {
            itemList.removeAllViews();

            // itemObj is final so each row's click listener keeps its own entry.
            for (final StrategyCatalogContent itemObj : data) {

                View subView = thisActivity.getLayoutInflater().inflate(R.layout.layout_strategy_detail_catalog_item, null);
                if (subView != null) {
                    TextView itemText = (TextView) subView.findViewById(R.id.txt_content);
                    if (itemText != null) {
                        itemText.setText(itemObj.content);
                    }
                    subView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {

                            thisActivity.OnClickCatalogItemHandler(itemObj);
                        }
                    });
                    itemList.addView(subView);
                }
            }

        }
    }


    /**
     * Gson target for the body under getStrategyDetails; data is only used when success is true.
     */
    public class StrategyRequestContent{
        public boolean success;
        public String errorCode;
        public StrategyDetailInfo data;
    }



    /**
     * Top-level Gson target for the detail reply.
     */
    public class StrategyRequest{
        public StrategyRequestContent getStrategyDetails;
    }
}
