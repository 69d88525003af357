/*
 * Shows a list of recommended strategies and a link to the full list, and starts loading
 * recommendation data into Controller.datasPool. The view is inflated once. InitView injects the
 * fields, wires the list and the link, registers this fragment with the app message dispatcher and
 * requests four recommendation lists for the current location. Replies arrive in Exec, which
 * stores the raw payload in the matching datasPool list, and the handlers stay registered until
 * onDestroy. Each change of hidden state requests the four lists again. A looping banner adapter
 * is also defined here.
 */
package com.taldetra.ar.fancytrip.view.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.model.bean.ScenicSpot;
import com.taldetra.ar.fancytrip.view.activity.StrategyDetailActivity;
import com.taldetra.ar.fancytrip.view.activity.StrategysActivity;
import com.taldetra.ar.fancytrip.view.activity.WebViewActivity;
import com.taldetra.ar.fancytrip.view.adapter.NominateStrategyAdapter;
import com.taldetra.ar.fancytrip.view.base.BaseFragment;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

public class RecommendFragment extends BaseFragment implements MessageDispatch.IMessageHandler<Constants.EventMsg>,
        View.OnClickListener {
    @InjectView(R.id.activity_list)
    private LinearLayout activity_list;

    @InjectView(R.id.strategy_list)
    private ListView strategy_list;

    @InjectView(R.id.strategy_layout)
    private RelativeLayout strategy_layout;

    @InjectView(R.id.strategy_more)
    private TextView strategy_more;

    private NominateStrategyAdapter strategyAdapter;

    public RecommendFragment() {
        // Required empty public constructor
    }

    /**
     * The argument is turned into JSON with Gson and kept under strategyListInfo in the fragment
     * arguments; a null argument is stored as the text null.
     */
    public static RecommendFragment newInstance(Object strategyListInfo) {
        RecommendFragment fragment = new RecommendFragment();
        Bundle args = new Bundle();
        args.putString("strategyListInfo", new Gson().toJson(strategyListInfo));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void Exec(Constants.EventMsg msg, Object params) {
        // The recommendation replies fill DatasPool, whose lists SpecialsActivity and
        // ScenicSpotsActivity show.
        if (params == null)
            return;
        // Each payload is handed to datasPool in its string form; registered events with no case
        // here change nothing.
        switch (msg) {
            case eGetRecommendSpotLst:
                Controller.datasPool.setDatasPoolScenicSpot(params.toString());
                break;
            case eGetRecommendSpecialLst:
                Controller.datasPool.setDatasPoolSpecial(params.toString());
                break;
            case eGetRecommendWareLst:
                Controller.datasPool.setDatasPoolRecommendWare(params.toString());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // currentView survives across calls, so InitView and its handler registration run once per
        // fragment instance.
        if (currentView == null) {
            currentActivity = getActivity();
            currentView = currentActivity.getLayoutInflater().inflate(
                    R.layout.fragment_recommend_layout, null);
            InitView();
        } else {
            // A view can have only one parent, so a reused view is detached from its old container
            // before being returned.
            ViewGroup viewgroup = (ViewGroup) currentView.getParent();
            if (viewgroup != null) {
                viewgroup.removeView(currentView);
            }
        }
        return currentView;
    }

    /**
     * A nonzero strategyId wins. Only when it is 0 and articleId is non-empty does the web page
     * open; for example articleId "42" gives Http_Baike_Url + "42". Otherwise nothing opens.
     */
    private void gotoMoreInfoView(ScenicSpot scenicSpot) {
        if (scenicSpot == null) {
            return;
        }
        if (scenicSpot.strategyId != 0) {
            Bundle bundle = new Bundle();
            bundle.putString("StrategyID", ""+scenicSpot.strategyId);
            bundle.putString("StrategyTitle", scenicSpot.name);
            gotoActivity(StrategyDetailActivity.class, bundle);
        } else if(!scenicSpot.articleId.isEmpty()){
            String url = HttpRequestUrl.Http_Baike_Url + scenicSpot.articleId;
            Bundle bundle = new Bundle();
            bundle.putString("web_title", "景区详情");
            bundle.putString("web_url", url);
            bundle.putString("logo", scenicSpot.logo);
            bundle.putString("name", scenicSpot.name);
            bundle.putString("desc", scenicSpot.desc);
            bundle.putString(Constants.BundleKey.KEY_ARTICLE_ID, ""+scenicSpot.articleId);
            gotoActivity(WebViewActivity.class, bundle);
        }
    }

    private void InitView() {
        Injector.get(this).injectFragment();
        strategyAdapter = new NominateStrategyAdapter((AppCompatActivity) getActivity());
        strategy_list.setAdapter(strategyAdapter);
        strategy_more.setOnClickListener(RecommendFragment.this);
        strategy_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Opens the detail of the tapped strategy, passing its id as a string together
                // with its title.
                bundle.putString("StrategyID", "" + strategyAdapter.getItem(position).id);
                bundle.putString("StrategyTitle", strategyAdapter.getItem(position).title);
                gotoActivity(StrategyDetailActivity.class, bundle);
            }
        });
        // These registrations happen only on the first onCreateView and are removed in onDestroy.
        registerMsgHandler(Constants.EventMsg.eGetRecommendStrategyLst);
        registerMsgHandler(Constants.EventMsg.eGetRecommendSpotLst);
        registerMsgHandler(Constants.EventMsg.eGetRecommendSpecialLst);
        registerMsgHandler(Constants.EventMsg.eGetRecommendWareLst);
        registerMsgHandler(Constants.EventMsg.NET_WORK_WAS_DOWN);

        getDatasPool();
    }

    //获取网络服务器数据
    private void getDatasPool() {
        // All four requests use the location as it is at call time; their replies come back
        // through Exec.
        LatLng latLng = Controller.appLocation.getLatLng();
        Controller.datasPool.GetRecommendProductLstData(latLng);
        Controller.datasPool.GetReCommendScenicSpotListData(latLng);
        Controller.datasPool.GetRecommendSpecialLstData(latLng);
        Controller.datasPool.GetRecommendStrategyLstData(latLng);
    }

    /**
     * 监听所有的点击事件，在其回调方法中针对不同的控件做出不同的响应
     */
    @Override
    public void onClick(View v) {
        // Only the more link is handled; any other id falls into default and does nothing.
        switch (v.getId()) {
            case R.id.strategy_more:
                gotoActivity(StrategysActivity.class, null);
                break;
            default:
                break;
        }
    }


    private void registerMsgHandler(Constants.EventMsg msg) {
        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(msg, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // InitView registers once for the kept view, so the handlers go with the fragment.
        AppController.GetAppController().GetMsgDispatcher().unregisterHandler(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // hidden is not checked, so the lists are requested both when the fragment is hidden and
        // when it is shown again.
        getDatasPool();
    }

    /**
     * Supplies the pages of a looping banner, each an ImageView that fills its container with a
     * centre-cropped copy of the same banner drawable.
     */
    private class ImageLoopAdapter extends LoopPagerAdapter {
        int[] imgs = {
                R.drawable.app_banner,
                R.drawable.app_banner,
                R.drawable.app_banner,
                R.drawable.app_banner,
                R.drawable.app_banner
        };

        public ImageLoopAdapter(RollPagerView viewPager) {
            super(viewPager);
        }

        @Override
        public View getView(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // position indexes imgs directly, so it must stay below getRealCount, which is 5.
            view.setImageResource(imgs[position]);
            return view;
        }

        @Override
        public int getRealCount() {
            return imgs.length;
        }
    }
}
