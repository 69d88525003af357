/*
 * Shows recommended strategies as a carousel: a padded ViewPager with a ScalePagerTransformer,
 * filled by ClipFragmentAdapter. When the fragment becomes visible, setUserVisibleHint picks the
 * chosen open city, or a "定位" entry built from the current location. It then either asks
 * Controller.datasPool for new data or replays the list cached in specialMaps under that name.
 * Exec is registered with the app message dispatcher for eGetRecommendStrategyLst. It parses a
 * result, caches it under the current city name and pushes it, with any cached location list
 * appended, into the adapter. The view is inflated once and reused, and the handler is
 * unregistered in onDestroy.
 */
package com.taldetra.ar.fancytrip.view.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.model.bean.RecommendStrategy;
import com.taldetra.ar.fancytrip.model.bean.Strategy;
import com.taldetra.ar.fancytrip.model.bean.openCityList;
import com.taldetra.ar.fancytrip.view.adapter.ClipFragmentAdapter;
import com.taldetra.ar.fancytrip.view.base.BaseFragment;
import com.taldetra.ar.fancytrip.view.utils.WindowManagerUtils;
import com.taldetra.ar.fancytrip.view.widget.ScalePagerTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * 攻略Fragment
 */
public class StrategyFragment extends BaseFragment implements MessageDispatch.IMessageHandler<Constants.EventMsg>{
    public static final String TAG = "StrategyFragment";

    @InjectView(R.id.clip_viewPager)
    private ViewPager viewPager;
    private ClipFragmentAdapter fragmentAdapter;
    private boolean isLocationData = false;
    /**
     * The city chosen by the last visible call. Its name is the key into specialMaps. It stays
     * null until setUserVisibleHint first runs with true.
     */
    private openCityList openCityList;
    private ScalePagerTransformer transformPage;
    public static StrategyFragment newInstance(Object params) {
        StrategyFragment fragment = new StrategyFragment();
        Bundle args = new Bundle();
        args.putString("strategyListInfo", new Gson().toJson(params));
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void Exec(Constants.EventMsg msg, Object obj) {

        if (obj != null) {
            if (msg.equals(Constants.EventMsg.eGetRecommendStrategyLst)) {
                Log.e("StrategyFragment", "Exec: "+obj.toString() );
                if (obj != null) {
                    // The payload is the object's toString(), parsed as RecommendStrategy JSON.
                    RecommendStrategy strategy = new Gson().fromJson(obj.toString(), RecommendStrategy.class);
                    if (strategy != null && strategy.data != null) {
                        //将本次结果保留到缓存
                        if (openCityList!=null&&openCityList.name!=null) {
                            // The result is cached even when it is empty. A later visit then finds
                            // a non-null list and replays it instead of requesting again.
                            Controller.datasPool.specialMaps.put(openCityList.name,strategy.data);
                        }
                        // On an empty result only the toast shows, and the adapter keeps what it
                        // had.
                        if (strategy.data.size() < 1) {
                            //判断返回是否为0
                            Toast.makeText(getContext(), "没有数据", Toast.LENGTH_LONG).show();
                        } else {
                            // A copy is built so that appending the location list below does not
                            // change strategy.data, which is now the cached list for this city.
                            List<Strategy>strategyList = new ArrayList<>();
                            strategyList.addAll(strategy.data);
                            //当有定位信息的时候，合并定位信息
                            if (Controller.datasPool.specialMaps!=null&&Controller.datasPool.specialMaps.containsKey("定位")&&!openCityList.name.equals("定位")) {
                                //缓存池中有定位数据，且当前城市不是定位城市
                                List<Strategy> list = Controller.datasPool.specialMaps.get("定位");
                                // For example, a city result of 4 items and a cached location list
                                // of 3 give the adapter 7 items, the city's own items first.
                                if (list!= null && list.size()>0) {
                                    Log.e("StrategyFragment", "Exec: 添加附近数据"+list.size() );
                                    strategyList.addAll(list);
                                }
                            }
                            fragmentAdapter.setStrategies(strategyList);
                        }
                    }
                }
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (currentView == null) {
            currentActivity = getActivity();
            currentView = currentActivity.getLayoutInflater().inflate(R.layout.fragment_strategy, null);
            InitView();
        } else {
            ViewGroup parent = (ViewGroup) currentView.getParent();
            if (parent != null) {
                parent.removeView(currentView);
            }
        }
        return currentView;
    }
    private void registerMsgHandler(Constants.EventMsg eventMsg) {
        // Registration goes through the app-wide dispatcher held by AppController, keyed by event
        // type, with this fragment as the handler.
        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(eventMsg , this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // InitView registers once for the kept view, so the handler goes with the fragment.
        AppController.GetAppController().GetMsgDispatcher().unregisterHandler(this);
    }
    private void InitView() {
        // viewPager is assigned only through its @InjectView annotation, so this call comes before
        // viewPager is first used below.
        Injector.get(this).injectFragment();
        registerMsgHandler(Constants.EventMsg.eGetRecommendStrategyLst);
        viewPager.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch is handed straight to the pager's own onTouchEvent, and its result
                // is returned; a true result marks the event consumed.
                return viewPager.onTouchEvent(event);
            }
            });
        fragmentAdapter = new ClipFragmentAdapter(getChildFragmentManager(),getActivity());
        viewPager.setAdapter(fragmentAdapter);
        viewPager.getLayoutParams();
        DisplayMetrics dm = WindowManagerUtils.setViewHeightByWindowManager(getActivity());
        transformPage = new ScalePagerTransformer();
        // Side padding is width/7.5 and top padding is width/5.7, so neighbouring pages show at
        // the edges. On a 1080 px wide screen that is 144 px left and right and (int)189.47 = 189
        // px at the top.
        viewPager.setPadding((int)(dm.widthPixels/7.5),(int)(dm.widthPixels/5.7),(int)(dm.widthPixels/7.5), 0);
        // Five pages on each side stay alive, so the side pages seen in the padding are already
        // laid out.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setPageMargin(1);
        // false keeps the normal drawing order while ScalePagerTransformer resizes pages as they
        // scroll.
        viewPager.setPageTransformer(false, transformPage);
        // Shown before its view existed: the city's cached list goes in now.
        if (openCityList != null && Controller.datasPool.specialMaps.get(openCityList.name) != null) {
            fragmentAdapter.setStrategies(Controller.datasPool.specialMaps.get(openCityList.name));
        }

    }
    //fragment可见状态变化时触发
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the transition to visible does work; becoming hidden changes nothing.
        if (isVisibleToUser) {
            Log.e(TAG, "setUserVisibleHint: " );
            if (Controller.appOpenCityInfo.checkedOpenCity!=null) {
                //选中了开放城市
                Log.e(TAG, "setUserVisibleHint: 有选择开放城市");
                openCityList = Controller.appOpenCityInfo.checkedOpenCity;
            } else {
                Log.e(TAG, "setUserVisibleHint: 无开放城市");
                //使用定位信息
                openCityList openCityList = new openCityList();
                // The coordinates are stored as strings on openCityList and parsed back to doubles
                // when a request is built.
                openCityList.latitude = Controller.appLocation.getLatLng().latitude+"";
                openCityList.longitude = Controller.appLocation.getLatLng().longitude+"";
                openCityList.name="定位";
                this.openCityList = openCityList;
            }
                // A new request is made when the name is absent from the cache or maps to null.
                // Any non-null list, even an empty one, is replayed instead.
                if (!Controller.datasPool.specialMaps.containsKey(openCityList.name)
                        //缓存池里面不包含查询条件
                    ||(Controller.datasPool.specialMaps.containsKey(openCityList.name)
                        //缓存池包含该条件
                 &&Controller.datasPool.specialMaps.get(openCityList.name)==null)) {
                    //缓存池数据为空
                        Log.e(TAG, "setUserVisibleHint: 请求新数据");
                        LatLng location = new LatLng(Double.parseDouble(openCityList.latitude
                                ), Double.parseDouble(openCityList.longitude
                        ));
                        // The request is given only a LatLng, so a chosen open city is queried by
                        // its stored coordinates.
                        Controller.datasPool.GetRecommendStrategyLstData(location);
                } else if (fragmentAdapter != null) {

                    // fragmentAdapter is created in InitView during onCreateView. A fragment made
                    // visible before its view exists gets the cached list from InitView instead.
                    fragmentAdapter.setStrategies(Controller.datasPool.specialMaps.get(openCityList.name));
                }
        }
    }
}
