/*
 * Shows a taller popup that lists nearby items on three swipeable pages (scenic spots, AR
 * strategies and strategies), kept in step with a radio group of tabs. The constructor inflates
 * three copies of one list layout, gives each its own adapter and adds them to viewList before
 * init builds the pager from that list, so the order matters. setPopDta sorts a flat item list by
 * type into the three adapters, along with a reference position. Tapping a row wraps that item in
 * a one-item cluster of the item's type, passes it to the MarkerClickCallBack and dismisses the
 * popup.
 */
package com.taldetra.ar.fancytrip.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.amap.api.maps.model.LatLng;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.MarkerRegion.Cluster;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionItem;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionType;
import com.taldetra.ar.fancytrip.view.adapter.MapMarkerAdapter;
import com.taldetra.ar.fancytrip.view.adapter.MapScenicSpotListAdapter;
import com.taldetra.ar.fancytrip.view.adapter.NearByPagerAdapter;
import com.taldetra.ar.fancytrip.view.mapMarkerPopup.MarkerClickCallBack;

import java.util.ArrayList;
import java.util.List;

public class PopupNearbyMarker extends PopupWindow implements View.OnClickListener {
    private Activity context;
    private View mPopView;
    /**
     * pager_view
     */
    View top_1, top_2, top_3;
    /**
     * Must hold all three pages before init creates the pager adapter; pages 0, 1 and 2 match the
     * scenic, AR and strategy radio buttons.
     */
    List<View> viewList = new ArrayList<>();
    // 景区列表
    private ListView map_scenic_spot_list;
    // 景区列表Adapter
    private MapScenicSpotListAdapter markerAdapter;
    // Ar列表
    private ListView map_ar_list;
    // ArAdapter
    private MapMarkerAdapter markerArAdapter;
    // Strategy列表
    private ListView map_strategy_list;
    // StrategyAdapter
    private MapMarkerAdapter markerStrategyAdapter;

    /**
     * pager_top
     */
    @InjectView(R.id.map_near_by_pager)
    private ViewPager map_near_by_pager;
    /**
     * pager_top_adapter
     */
    private NearByPagerAdapter nearByPagerAdapter;
    /**
     * These annotated fields are not assigned anywhere in this class. init uses them right after
     * passing this object and mPopView to the injector, so that call must fill them.
     */
    @InjectView(R.id.near_group)
    private RadioGroup near_group;

    @Override
    public void onClick(View v) {

    }

    public PopupNearbyMarker(Activity context, MarkerClickCallBack onClickCallBack) {
        super(context);
        this.context = context;
        // Stored first, because the row click listeners set up in init call it when a row is
        // tapped.
        this.onClickCallBack = onClickCallBack;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Each inflation builds its own view tree, so the shared id map_near_by_list finds a
        // different ListView in each page.
        top_1 = inflater.inflate(R.layout.layout_near_by_map, null);
        map_scenic_spot_list = (ListView) top_1.findViewById(R.id.map_near_by_list);
        markerAdapter = new MapScenicSpotListAdapter(context);
        map_scenic_spot_list.setAdapter(markerAdapter);

        top_2 = inflater.inflate(R.layout.layout_near_by_map, null);
        map_ar_list = (ListView) top_2.findViewById(R.id.map_near_by_list);
        markerArAdapter = new MapMarkerAdapter(context);
        map_ar_list.setAdapter(markerArAdapter);

        top_3 = inflater.inflate(R.layout.layout_near_by_map, null);
        map_strategy_list = (ListView) top_3.findViewById(R.id.map_near_by_list);
        markerStrategyAdapter = new MapMarkerAdapter(context);
        map_strategy_list.setAdapter(markerStrategyAdapter);
        viewList.add(top_1);
        viewList.add(top_2);
        viewList.add(top_3);

        // Runs after the lists and viewList exist, because it attaches row listeners to the lists
        // and builds the pager from viewList.
        init(context);

        setPopupWindow();
    }

    /**
     * Holds the last full list given to setPopDta; the three per-tab lists are rebuilt on every
     * call.
     */
    private List<RegionItem> regionItems;

    public void setPopDta(List<RegionItem> regionItems, LatLng latLng) {
        this.regionItems = regionItems;
        List<RegionItem> scenic_spotCluster = new ArrayList<>();
        List<RegionItem> arCluster = new ArrayList<>();
        List<RegionItem> strategyCluster = new ArrayList<>();
        // Null entries and other types are skipped. The three types are distinct switch case
        // labels in PopupMapMarker, so each item lands in at most one list. For example, [scenic,
        // null, strategy] gives counts 1, 0, 1.
        for (RegionItem regionItem : regionItems) {
            if (regionItem != null && regionItem.getType() == RegionType.TYPE_SCENIC_SPOT)
                scenic_spotCluster.add(regionItem);
            if (regionItem != null && regionItem.getType() == RegionType.TYPE_COUNTERPAET)
                arCluster.add(regionItem);
            if (regionItem != null && regionItem.getType() == RegionType.TYPE_STRATEGY)
                strategyCluster.add(regionItem);
        }
        markerAdapter.setData(scenic_spotCluster, latLng);
        // The two MapMarkerAdapter lists each get their own icon resource; the scenic list uses a
        // different adapter class that takes no icon.
        markerArAdapter.setData(arCluster, R.drawable.ic_map_strategy_ar, latLng);
        markerStrategyAdapter.setData(strategyCluster, R.drawable.ic_map_strategy, latLng);

        setPopupWindow();
    }

    private void init(Context context) {

        mPopView = LayoutInflater.from(context).inflate(R.layout.map_popup_nearby_marker, null);
        // Needs mPopView already inflated, and must run before map_near_by_pager and near_group
        // are used below.
        Injector.get().injectCtlHelper(this, mPopView);
        nearByPagerAdapter = new NearByPagerAdapter(viewList);
        map_near_by_pager.setAdapter(nearByPagerAdapter);
        map_near_by_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking a radio button also fires the checked listener below, which sets the
                // pager to the page it is already on.
                switch (position) {
                    case 0:
                        near_group.check(R.id.near_scenic_spot);
                        break;
                    case 1:
                        near_group.check(R.id.near_ar);
                        break;
                    case 2:
                        near_group.check(R.id.near_strategy);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The first tab is checked before the checked listener is attached, so this initial check
        // does not move the pager.
        near_group.check(R.id.near_scenic_spot);
        near_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.near_scenic_spot:
                        map_near_by_pager.setCurrentItem(0);
                        break;
                    case R.id.near_ar:
                        map_near_by_pager.setCurrentItem(1);
                        break;
                    case R.id.near_strategy:
                        map_near_by_pager.setCurrentItem(2);
                        break;
                }
            }
        });

        // Ar列表点击
        map_ar_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView position is used directly as the adapter index; these lists have no
                // header views added here.
                RegionItem regionItem = markerArAdapter.getItem(position);
                // Builds a fresh cluster centered on the item's own coordinates, holding only that
                // item and typed like it.
                Cluster cluster = new Cluster(new LatLng(regionItem.lat,regionItem.lng));
                cluster.addClusterItem(regionItem);
                cluster.setClusterType(regionItem.getType());
                onClickCallBack.OnClickCallBack(cluster);
                dismiss();
            }
        });
        // 攻略列表点击
        map_strategy_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RegionItem regionItem = markerStrategyAdapter.getItem(position);
                Cluster cluster = new Cluster(new LatLng(regionItem.lat,regionItem.lng));
                cluster.addClusterItem(regionItem);
                cluster.setClusterType(regionItem.getType());
                onClickCallBack.OnClickCallBack(cluster);
                dismiss();
            }
        });
        // 景区列表点击
        map_scenic_spot_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RegionItem regionItem = markerAdapter.getItem(position);
                Cluster cluster = new Cluster(new LatLng(regionItem.lat,regionItem.lng));
                cluster.addClusterItem(regionItem);
                cluster.setClusterType(regionItem.getType());
                onClickCallBack.OnClickCallBack(cluster);
                dismiss();
            }
        });

    }

    private void setPopupWindow() {
        // 设置弹出窗体的View
        this.setContentView(mPopView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // For example, at density 2.0, 320 dp becomes 640.5 and truncates to 640 px.
        this.setHeight(dp2px(context, 320));
        // 弹出窗体不获取焦点
        this.setFocusable(false);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.mypopwindow_anim_style);

        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);
    }

    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Assigned in the constructor; every row tap calls it without a null check.
     */
    public MarkerClickCallBack onClickCallBack;
}
