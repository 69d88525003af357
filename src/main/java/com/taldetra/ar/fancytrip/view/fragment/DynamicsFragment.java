/*
 * Shows a paged, location-based feed of Dynamic posts in a pull-to-refresh list and keeps it in
 * step with replies from the app's message dispatcher. Every load goes through
 * setSwipeRefreshLayout and getDynamics, which only send a request: the first page, a pull-down, a
 * load-more or a retry. The reply comes back later in Exec as a getDynamics message and is applied
 * by setDynamic_listview. The shared state flag tells that reply whether it answers a first-page
 * request, which replaces the list, or a next-page request, which appends to it. dynamicPosition
 * remembers the clicked item, so later update or delete messages from the detail screen act on
 * that row.
 */
package com.taldetra.ar.fancytrip.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.model.bean.Dynamic;
import com.taldetra.ar.fancytrip.model.bean.DynamicsRequest;
import com.taldetra.ar.fancytrip.view.activity.DynamicDetailActivity;
import com.taldetra.ar.fancytrip.view.activity.DynamicPublishActivity;
import com.taldetra.ar.fancytrip.view.activity.LoginActivity;
import com.taldetra.ar.fancytrip.view.adapter.DynamicListAdapter;
import com.taldetra.ar.fancytrip.view.base.BaseFragment;
import com.taldetra.ar.fancytrip.view.utils.StatusBarUtils;
import com.taldetra.ar.fancytrip.view.widget.zrcListView.SimpleFooter;
import com.taldetra.ar.fancytrip.view.widget.zrcListView.SimpleHeader;
import com.taldetra.ar.fancytrip.view.widget.zrcListView.ZrcListView;

import java.util.List;
import java.util.Map;

/**
 * Acts both as the dispatcher's handler for EventMsg values and as the click target the adapter
 * receives as this.
 */
public class DynamicsFragment extends BaseFragment implements MessageDispatch.IMessageHandler<Constants.EventMsg>, DynamicListAdapter.DynamicItemOnClick {
    @InjectView(R.id.dynamic_listview)
    private ZrcListView dynamic_listview;
    @InjectView(R.id.dynamic_publish)
    private TextView dynamic_publish;
    @InjectView(R.id.dynamic_status_bar_layout)
    public RelativeLayout dynamic_status_bar_layout;
    @InjectView(R.id.dynamic_status_bar_top)
    public View dynamic_status_bar_top;
    @InjectView(R.id.request_data_none)
    public TextView request_data_none;
    @InjectView(R.id.new_work_is_down)
    public TextView new_work_is_down;
    @InjectView(R.id.none_layout)
    public RelativeLayout none_layout;
    private DynamicListAdapter dynamicListAdapter;
    private SimpleHeader lvheader;
    private SimpleFooter lvfooter;
    /**
     * True while the last request sent asks for the first page and false while it asks for a next
     * page. Each trigger sets it just before calling setSwipeRefreshLayout, and the reply reads it
     * in Exec and setDynamic_listview.
     */
    boolean state = true;
    /**
     * Adapter index of the item last opened in the detail screen; the update and delete messages
     * act on this index, so it only means something after onDynamicItemClick has run (default 0).
     */
    private int dynamicPosition = 0;

    /**
     * Serialises the given object to JSON with Gson and stores it in the fragment arguments under
     * strategyListInfo.
     */
    public static DynamicsFragment newInstance(Object strategyListInfo) {
        DynamicsFragment fragment = new DynamicsFragment();
        Bundle args = new Bundle();
        args.putString("strategyListInfo", new Gson().toJson(strategyListInfo));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void Exec(Constants.EventMsg msg, Object params) {
        switch (msg) {
            case getDynamics:
                Log.e("getDynamics", "json: " + params);
                // params is parsed as JSON text. A non-empty data list shows the list, while an
                // empty or missing list shows the no-data text only on a first-page reply, so an
                // empty next page leaves the current rows visible.
                DynamicsRequest dynamicsRequest = new Gson().fromJson(params.toString(), DynamicsRequest.class);
                if (dynamicsRequest != null && dynamicsRequest.data != null && dynamicsRequest.data.size() > 0) {
                    dynamic_listview.setVisibility(View.VISIBLE);
                    none_layout.setVisibility(View.GONE);
                    // 500 and 400 are the two commands setDynamic_listview handles: 500 carries
                    // rows, and 400 only ends the running refresh or load-more.
                    setDynamic_listview(500, dynamicsRequest.data);
                } else {
                    if (state) {
                        dynamic_listview.setVisibility(View.GONE);
                        none_layout.setVisibility(View.VISIBLE);
                        request_data_none.setVisibility(View.VISIBLE);
                        new_work_is_down.setVisibility(View.GONE);
                    }
                    setDynamic_listview(400, null);
                }
                break;
            case NET_WORK_WAS_DOWN:
                Log.e("断网", "getDynamics: ");
                // Replaces the whole list area with the network-down text, whose click listener in
                // InitView asks for the first page again.
                none_layout.setVisibility(View.VISIBLE);
                new_work_is_down.setVisibility(View.VISIBLE);
                request_data_none.setVisibility(View.GONE);
                dynamic_listview.setVisibility(View.GONE);
                break;
            case DYNAMIC_LIST_GETVIEW:
                Log.e("返回更新item", "getDynamics: fragment");
                if (params != null) {
                    // The detail screen sends back the changed post; it replaces the row at
                    // dynamicPosition, and that row's view is then redrawn in place if it is on
                    // screen.
                    Dynamic dynamic = new Gson().fromJson(params.toString(), Dynamic.class);
                    dynamicListAdapter.setDateNotifyItem(dynamic, dynamicPosition);
                    updateItem(dynamicPosition);
                }
                break;
            case DeletePlayerPost:
                Log.e("返回删除item", "getDynamics: fragment");
                if (params != null) {
                    Dynamic dynamic = new Gson().fromJson(params.toString(), Dynamic.class);
                    // The returned post is handed to the adapter with the remembered position so
                    // the adapter can drop that row.
                    dynamicListAdapter.deleteDateNotifyItem(dynamic, dynamicPosition);
                }
                break;
        }
    }

    /**
     * Rebinds one row without notifying the whole list. getChildAt takes an index among visible
     * children, so a row is redrawn only when pos lies between the first and last visible
     * positions, and pos - first maps the adapter position to the child index; for example, first
     * 3 and pos 5 give child 2.
     */
    private void updateItem(int pos) {
        int first = dynamic_listview.getFirstVisiblePosition();
        int last = dynamic_listview.getLastVisiblePosition();
        if ((pos < first) || (pos > last)) {
            return;
        }
        dynamicListAdapter.getView(pos, dynamic_listview.getChildAt(pos - first), dynamic_listview);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so InitView (injection, handler
        // registration, first request) runs once per fragment instance. On later calls the kept
        // view is detached from its old parent, because a view that has a parent cannot be added
        // again.
        if (currentView == null) {
            currentActivity = getActivity();
            currentView = currentActivity.getLayoutInflater().inflate(R.layout.fragment_dynamics, null);
            InitView();
        } else {
            ViewGroup parent = (ViewGroup) currentView.getParent();
            if (parent != null) {
                parent.removeView(currentView);
            }
        }
        return currentView;
    }

    /**
     * When state is true the post id "0" asks for the first page; otherwise the id of the last
     * loaded post is the cursor. Both ask for 20 items, using the app's location as it is at call
     * time.
     */
    private void setSwipeRefreshLayout(long lastID, boolean state) {
        LatLng latLng = Controller.appLocation.getLatLng();
        if (state) {
            getDynamics(latLng, "0", 20);
        } else {
            getDynamics(latLng, lastID + "", 20);
        }
    }

    /**
     * 根据经纬度 分页 获取动态
     */
    private void getDynamics(LatLng latLng, String postId, int limit) {
        // Fills the parameter map of the getDynamicsList request action and sends a GET. Nothing
        // is returned here; the result is handled in Exec under the getDynamics message registered
        // in InitView.
        Map<String, Object> mapParam = RequestAction.getDynamicsList.requestContent.getParameters();
        mapParam.put("lat", latLng.latitude);
        mapParam.put("lng", latLng.longitude);
        mapParam.put("postid", postId);
        mapParam.put("limit", limit);
        Log.e("getDynamics", "getDynamics: " + latLng.latitude + "--" + latLng.longitude + "---" + postId + "---" + limit);
        AppController.GetAppController().getRequest().sendGetRequest(RequestAction.getDynamicsList);
    }

    /**
     * For a first-page reply the rows replace the adapter data and the pull-down refresh is marked
     * finished. For a next-page reply the load-more is stopped and the rows are appended through
     * setDateChanged. Exec passes 500 only with a non-empty list and 400 with null, and in each
     * case load-more is switched back on at the end.
     */
    private void setDynamic_listview(int command, List<Dynamic> dynamics) {
        switch (command) {
            case 500:
                if (state) {
                    dynamic_listview.setRefreshSuccess();
                    if (dynamics.size() > 0) {
                        dynamicListAdapter.setDateNotify(dynamics);
                    } else {
                        Toast.makeText(getActivity(), "暂无动态", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dynamic_listview.stopLoadMore();
                    if (dynamics.size() > 0) {
                        dynamicListAdapter.setDateChanged(dynamics);
                    }
                }
                dynamic_listview.startLoadMore();
                break;
            case 400:
                if (state) {
                    dynamic_listview.setRefreshSuccess();
                } else {
                    dynamic_listview.stopLoadMore();
                }
                dynamic_listview.startLoadMore();
                break;
        }
        dynamic_listview.startLoadMore();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Re-requests the first page whenever the fragment becomes hidden, as a refresh.
            state = true;
            setSwipeRefreshLayout(0, true);
        }
    }

    @Override
    public void onDynamicItemClick(int position) {
        if (dynamicListAdapter != null) {
            dynamicListAdapter.stopAudioPlaying();
        }
        dynamicPosition = position;
        Bundle bundle = new Bundle();
        bundle.putString(Constants.BundleKey.KEY_DYNAMIC_DETAIL_DATA, new Gson().toJson(dynamicListAdapter.getItem(position)));
        bundle.putInt(Constants.BundleKey.Dynamic_Start_Type, 1);
        gotoActivity(DynamicDetailActivity.class, bundle);
    }

    private void InitView() {
        // Must run first, since every @InjectView field used below stays null until injection
        // fills it.
        Injector.get(this).injectFragment();
        // Registers for the four messages Exec handles; onDestroy removes them again.
        registerMsgHandler(Constants.EventMsg.getDynamics);
        registerMsgHandler(Constants.EventMsg.DYNAMIC_LIST_GETVIEW);
        registerMsgHandler(Constants.EventMsg.DeletePlayerPost);
        registerMsgHandler(Constants.EventMsg.NET_WORK_WAS_DOWN);
        StatusBarUtils.setStatusBarTheme(getActivity(), dynamic_status_bar_top, R.color.white);
        // Relies on state still holding its default true, so the reply to this first request
        // replaces the list.
        setSwipeRefreshLayout(0, true);
        dynamicListAdapter = new DynamicListAdapter((AppCompatActivity) getActivity(), this);
        dynamic_listview.setAdapter(dynamicListAdapter);
        dynamic_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user id of 0 sends the user to login. Otherwise the publish screen opens with
                // request code 122, the same code onActivityResult checks.
                if (Controller.appUser.GetUserId() == 0) {
                    Toast.makeText(getActivity(), "未登录", Toast.LENGTH_LONG).show();
                    gotoActivity(LoginActivity.class, null);
                } else {
                    AppController.GetAppController().activityController.startActivityForResult(DynamicsFragment.this, DynamicPublishActivity.class, null, 122);
                }

            }
        });
        //        创建加载View并设置样式
        lvheader = new SimpleHeader(getActivity());
        lvheader.setTextColor(0xff0066aa);
        lvheader.setCircleColor(0xff33bbee);
        // The styled header is shown during pull-down refresh and the footer during load-more.
        dynamic_listview.setHeadable(lvheader);
        lvfooter = new SimpleFooter(getActivity());
        lvfooter.setCircleColor(0xff33bbee);
//        绑定加载更多
        dynamic_listview.setFootable(lvfooter);
//        进场动画效果
        dynamic_listview.setItemAnimForBottomIn(R.anim.bottomitem_in);
        dynamic_listview.setItemAnimForTopIn(R.anim.topitem_in);
//       下拉刷新事件
        dynamic_listview.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                Log.i("下拉刷新", "onStart: " + "下拉刷新");
                // A pull-down always restarts from the first page, so its reply replaces the rows.
                state = true;
                setSwipeRefreshLayout(0, true);
            }
        });
        dynamic_listview.startLoadMore();
//        分页上拉加载更多
        dynamic_listview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                Log.i("上拉加载", "onStart: " + "上拉加载");
                // With rows loaded, the id of the last row is the cursor; for example, a last row
                // with id 57 sends postid "57". With no rows it falls back to a first-page
                // request, but state stays false, so that reply goes down the append path.
                state = false;
                if (dynamicListAdapter.getCount() > 0) {
                    Dynamic dynamic = dynamicListAdapter.getItem(dynamicListAdapter.getCount() - 1);
                    setSwipeRefreshLayout(dynamic.id, false);
                } else {
                    setSwipeRefreshLayout(0, true);
                }
            }
        });
        new_work_is_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry asks for the first page again, so its reply replaces the list.
                state = true;
                setSwipeRefreshLayout(0, true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result carrying a true DynamicPublishActivity extra starts the list's own
        // refresh.
        if (requestCode == 122) {
            if (data != null) {
                if (data.getBooleanExtra("DynamicPublishActivity", false)) {
                    dynamic_listview.refresh();
                }
            }
        }
    }

    private void registerMsgHandler(Constants.EventMsg msg) {
        // Routes the given message from the app-wide dispatcher to Exec on this fragment.
        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(msg, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // InitView registers once for the kept view, so the handlers go with the fragment.
        AppController.GetAppController().GetMsgDispatcher().unregisterHandler(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the fragment becomes invisible, any audio playing from a list item is stopped; the
        // adapter is checked because it only exists once InitView has run.
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("帖子", "setUserVisibleHint: " + isVisibleToUser);
        if (!isVisibleToUser) {// 不可见
            if (dynamicListAdapter != null) {
                dynamicListAdapter.stopAudioPlaying();
            }
        }
    }
}
