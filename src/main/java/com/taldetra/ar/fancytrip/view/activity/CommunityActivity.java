/*
 * Shows one community's posts in a pull-to-refresh list, where each request asks for 20 posts and
 * its reply comes back as a dispatched event message. Before each request the code sets the state
 * flag, and the reply handler reads it to decide between a refresh and a load-more. A refresh
 * replaces the rows; a load-more adds to them. Pull-down, retry and a new intent all ask from
 * offset "0", while load-more passes the id of the last row. Tapping a row opens the post's detail
 * screen and records its position. When the updated post comes back as a DYNAMIC_LIST_GETVIEW
 * message, only that row is redrawn.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.taldetra.ar.fancytrip.view.widget.zrcListView.SimpleFooter;
import com.taldetra.ar.fancytrip.view.widget.zrcListView.SimpleHeader;
import com.taldetra.ar.fancytrip.view.widget.zrcListView.ZrcListView;

import java.util.List;
import java.util.Map;

/**
 * The activity itself is passed to the adapter, so row taps arrive at onDynamicItemClick.
 */
public class CommunityActivity extends BaseActivity implements DynamicListAdapter.DynamicItemOnClick {

    @InjectView(R.id.community_dynamic_list)
    private ZrcListView community_dynamic_list;
    private DynamicListAdapter dynamicListAdapter;               //动态列表适配器
    private SimpleHeader lvheader;                              //下拉列表控件头部
    private SimpleFooter lvfooter;                              //下拉列表控件脚部
    /**
     * The flag is written just before a request is sent and read when a reply arrives, so the
     * value set last decides how any reply is treated.
     */
    boolean state = true;  //state为true下拉刷新，状态为false上拉加载更多
    /**
     * Sent as the "oid" parameter on every list request; NetWorkRetry sends nothing while it is
     * null.
     */
    private String communityID = null;
    /**
     * Holds the adapter position of the last tapped row, so the detail reply knows which item to
     * replace.
     */
    private int dynamicPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_layout, "社区", false);
        // Both events are registered before InitView sends the first request, so the reply is
        // routed to DispatcherExec.
        AddMessageHandler(Constants.EventMsg.getCommunityPostcardList);
        AddMessageHandler(Constants.EventMsg.DYNAMIC_LIST_GETVIEW);
        LaunchIntent(getIntent());
        // The launching intent has to carry a communityID extra, and it is read before InitView
        // because the first request sends it as oid.
        communityID = getIntent().getExtras().get("communityID").toString();
        InitView();
    }

    @Override
    protected void DispatcherExec(Constants.EventMsg msg, Object param) {
        super.DispatcherExec(msg, param);
        switch (msg) {
            case getCommunityPostcardList:
                Log.e("收藏贴", "Exec: " + param);
                DynamicsRequest dynamicsRequest = new Gson().fromJson(param.toString(), DynamicsRequest.class);
                // A reply that fails to parse, or has no data list, goes through command 400,
                // which stops whichever spinner is running and shows the retry view.
                if (dynamicsRequest == null || dynamicsRequest.data == null) {
                    setDynamic_listview(400, null);
                    RequestDataRetry(true);
                    return;
                }
                // Any reply with items hides the retry view. An empty refresh shows it; an empty
                // load-more keeps the rows shown and only says there are no more.
                if (dynamicsRequest.data.size() > 0) {
                    RequestDataRetry(false);
                } else if (state) {
                    RequestDataRetry(true);
                }
                setDynamic_listview(500, dynamicsRequest.data);
                break;
            case DYNAMIC_LIST_GETVIEW:
                Log.e("返回更新item", "getDynamics: ");
                // A null param leaves the row as it was; otherwise the returned post replaces the
                // item at the recorded position, and only that row is rebound.
                if (param != null) {
                    Dynamic dynamic = new Gson().fromJson(param.toString(), Dynamic.class);
                    dynamicListAdapter.setDateNotifyItem(dynamic, dynamicPosition);
                    updateItem(dynamicPosition);
                }
                break;
        }
    }

    @Override
    protected void NetWorkRetry() {
        super.NetWorkRetry();
        if (communityID != null) {
            // Offset "0" with 20 items asks for the newest page, the same request a pull-down
            // refresh makes, so its reply replaces the list as a refresh does.
            state = true;
            getCommunityPostcardList("" + 0, 20);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LaunchIntent(intent);
        // A new intent without the extra keeps the earlier community and reloads its first page.
        if (intent != null && intent.getExtras() != null && intent.getExtras().get("communityID") != null) {
            communityID = intent.getExtras().get("communityID").toString();
        }
        state = true;
        getCommunityPostcardList("" + 0, 20);
    }

    @Override
    public void onDynamicItemClick(int position) {
        dynamicPosition = position;
        Bundle bundle = new Bundle();
        // The tapped post is passed to the detail screen as JSON, with start type 1.
        bundle.putString(Constants.BundleKey.KEY_DYNAMIC_DETAIL_DATA, new Gson().toJson(dynamicListAdapter.getItem(position)));
        bundle.putInt(Constants.BundleKey.Dynamic_Start_Type, 1);
        gotoActivity(DynamicDetailActivity.class, bundle);
    }

    private void InitView() {

        // Injection has to run first, since it sets community_dynamic_list, which every later line
        // uses.
        Injector.get(this).inject();
        dynamicListAdapter = new DynamicListAdapter(this, this);
        community_dynamic_list.setAdapter(dynamicListAdapter);

        /**
         * 发帖
         */
        setTileRightBtn("发帖", R.color.fancy_trip_navigation_bar_text_blue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(DynamicPublishActivity.class, null);
            }
        });

        /*设置下拉刷新样式*/
        lvheader = new SimpleHeader(this);
        // The colours are ARGB ints with full alpha.
        lvheader.setTextColor(0xff0066aa);
        lvheader.setCircleColor(0xff33bbee);
        community_dynamic_list.setHeadable(lvheader);

        /*设置上拉加载更多样式*/
        lvfooter = new SimpleFooter(this);
        lvfooter.setCircleColor(0xff33bbee);
        community_dynamic_list.setFootable(lvfooter);

        /*设置列表项出场动画*/
        community_dynamic_list.setItemAnimForBottomIn(R.anim.bottomitem_in);
        community_dynamic_list.setItemAnimForTopIn(R.anim.topitem_in);

        /*下拉刷新事件回调*/
        community_dynamic_list.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                Log.i("下拉刷新", "onStart: 下拉刷新");
                state = true;
                setSwipeRefreshLayout(0, true);
            }
        });
        // startLoadMore is called again after every handled reply in setDynamic_listview.
        community_dynamic_list.startLoadMore();
        /*上拉加载更多*/
        community_dynamic_list.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                Log.i("上拉加载", "onStart: 上拉加载");
                state = false;
                // Load-more asks for posts after the last row's id; for example, a last id of 1234
                // sends postid "1234" with limit 20. On an empty list it asks for page "0", but
                // state stays false, so the reply still takes the load-more branch.
                if (dynamicListAdapter.getCount() > 0) {
                    Dynamic dynamic = dynamicListAdapter.getItem(dynamicListAdapter.getCount() - 1);
                    setSwipeRefreshLayout(dynamic.id, false);
                } else {
                    setSwipeRefreshLayout(0, true);
                }
            }
        });

        /*获取最新的贴子*/
        getCommunityPostcardList("" + 0, 20);

    }

    /**
     * 设置下拉上拉的数据加载
     *
     * @param lastID    开始的动态id
     * @param isRefresh 下拉刷新，上拉加载动作
     */
    private void setSwipeRefreshLayout(long lastID, boolean isRefresh) {
        // For a refresh, lastID is ignored and the request always starts from "0".
        if (isRefresh) {
            getCommunityPostcardList("" + 0, 20);
        } else {
            getCommunityPostcardList("" + lastID, 20);
        }
    }

    /**
     * 获取动态列表
     */
    private void getCommunityPostcardList(String postId, int limit) {
        // The values are written into the parameter map held by the shared request action, and
        // sendGetRequest is given only the action, so the filling has to happen before the send.
        Map<String, Object> mapParam = RequestAction.getCommunityPostcardList.requestContent.getParameters();
        mapParam.put("postid", postId);
        mapParam.put("limit", limit);
        mapParam.put("oid", communityID);
        Log.e("", "getMyDynamicList: " + Controller.appUser.GetUserId());
        AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getCommunityPostcardList);
    }

    /**
     * 下拉刷新动作，将数据更新到 动态列表
     *
     * @param dynamics 返回的动态列
     */
    private void setDynamic_listview(int command, List<Dynamic> dynamics) {
        // Command 400 means no usable list, with dynamics null; 500 means a list arrived, which
        // may be empty.
        switch (command) {
            case 400:
                Log.e("动态", "Exec: 无列表");
                // Stops the indicator that matches the request type, whether pull-down or
                // load-more.
                if (state) {
                    community_dynamic_list.setRefreshSuccess();
                } else {
                    community_dynamic_list.stopLoadMore();      //停止加载更多
                }
                community_dynamic_list.startLoadMore();
                break;
            case 500:
                if (state) {
                    //下拉更新数据
                    community_dynamic_list.setRefreshSuccess();
                    // A refresh with posts replaces the rows; an empty refresh clears them by
                    // passing null and shows a "no posts" toast.
                    if (dynamics.size() > 0) {
                        dynamicListAdapter.setDateNotify(dynamics);
                    } else {
                        dynamicListAdapter.setDateNotify(null);
                        Toast.makeText(this, "暂无动态", Toast.LENGTH_LONG).show();
                    }
                } else {
                    //上拉更新数据
                    community_dynamic_list.stopLoadMore();      //停止加载更多
                    // An empty load-more leaves the adapter untouched and only shows a "no more
                    // posts" toast.
                    if (dynamics.size() > 0) {
                        dynamicListAdapter.setDateChanged(dynamics);
                    } else {
                        Toast.makeText(this, "没有更多动态", Toast.LENGTH_LONG).show();
                    }
                }
                community_dynamic_list.startLoadMore();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Any audio the adapter is playing is stopped before the activity pauses.
        if (dynamicListAdapter != null) {
            dynamicListAdapter.stopAudioPlaying();
        }
        super.onPause();
    }

    /**
     * 更新列表
     */
    private void updateItem(int position) {
        // Only rows on screen have a child view, at index position minus first visible position;
        // for example, position 7 with first visible 5 gives child 2. getView rebinds that
        // existing view, and rows off screen are skipped.
        int firstVisibleLocation = community_dynamic_list.getFirstVisiblePosition();
        int lastVisibleLocation = community_dynamic_list.getLastVisiblePosition();
        if (position >= firstVisibleLocation && position <= lastVisibleLocation) {
            View view = community_dynamic_list.getChildAt(position - firstVisibleLocation);
            dynamicListAdapter.getView(position, view, community_dynamic_list);
        }
    }
}
