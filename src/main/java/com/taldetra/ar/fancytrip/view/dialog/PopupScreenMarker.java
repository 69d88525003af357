/*
 * Shows a filter popup over an AMap view with two tabs: one holds a list of route lines and the
 * other a set of marker-category checkboxes. Each checkbox change adds or removes a RegionType
 * constant in markerTypes, then passes the whole list to OnScreenTypeListener. Tapping a route row
 * parses that row's JSON points and draws them as a polyline on the map, after removing the line
 * drawn for the previously checked row. setPopDta(list, map) supplies both the rows and the map,
 * so it has to run before any row is tapped.
 */
package com.taldetra.ar.fancytrip.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.MarkerRegion.Cluster;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionType;
import com.taldetra.ar.fancytrip.model.bean.ScenicSpotLine;
import com.taldetra.ar.fancytrip.view.adapter.LineMapAdapter;
import com.taldetra.ar.fancytrip.view.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地图标记筛选弹窗
 */

public class PopupScreenMarker extends PopupWindow implements CompoundButton.OnCheckedChangeListener {

    private Context context;
    /**
     * Receives every filter change; onCheckedChanged calls it with type 1.
     */
    private OnScreenTypeListener screenTypeListener;
    private View mPopView;
    /**
     * Backs map_line_list; its checked position, -1 for none, marks the row whose polyline is on
     * the map.
     */
    private LineMapAdapter lineMapAdapter;
    @InjectView(R.id.popup_screen_dismiss)
    private ImageView popup_screen_dismiss;
    @InjectView(R.id.screen_type_group)
    private RadioGroup screen_type_group;
    @InjectView(R.id.radio_map_line)
    private RadioButton radio_map_line;
    @InjectView(R.id.radio_line_layout)
    private LinearLayout radio_line_layout;
    @InjectView(R.id.radio_marker_layout)
    private LinearLayout radio_marker_layout;
    @InjectView(R.id.map_line_list)
    private ListView map_line_list;
    @InjectView(R.id.marker_parking)
    private CheckBox marker_parking;
    @InjectView(R.id.marker_fine_food)
    private CheckBox marker_fine_food;
    @InjectView(R.id.marker_water_closet)
    private CheckBox marker_water_closet;
    @InjectView(R.id.marker_exit)
    private CheckBox marker_exit;
    @InjectView(R.id.marker_scenic_spot)
    private CheckBox marker_scenic_spot;
    @InjectView(R.id.marker_strategy)
    private CheckBox marker_strategy;
    @InjectView(R.id.marker_foot_mark)
    private CheckBox marker_foot_mark;
    @InjectView(R.id.marker_counterpart)
    private CheckBox marker_counterpart;
    @InjectView(R.id.marker_map_user)
    private CheckBox marker_map_user;
    @InjectView(R.id.marker_lounge)
    private CheckBox marker_lounge;

    /**
     * Holds the RegionType constants of the ticked checkboxes in the order they were ticked; the
     * same list instance goes to the listener on every change.
     */
    private List<Integer> markerTypes;//记录 Marker 类型集合
    /**
     * Set by setPopDta(list, map) and used by the row click handler to draw, so it is null until
     * that call.
     */
    private AMap aMap;
    /**
     * Maps a row position in map_line_list to the polyline drawn for it, so the line can be
     * removed when the row is unticked or another row is chosen.
     */
    private Map<Integer, Polyline> polylines = new HashMap<>();

    /**
     * init builds the view tree and binds listeners before setPopupWindow makes that tree the
     * window's content.
     */
    public PopupScreenMarker(Context context, OnScreenTypeListener screenTypeListener) {
        super(context);
        this.markerTypes = new ArrayList<>();
        this.context = context;
        this.screenTypeListener = screenTypeListener;
        init(context);
        setPopupWindow();
    }

    /**
     * Ignores the cluster and only re-applies the content, size and style from setPopupWindow.
     */
    public void setPopDta(Cluster cluster) {
        setPopupWindow();
    }

    /**
     * Shows the route tab only when there is at least one line; for null or an empty list the
     * radio button is hidden, but the current tab selection is left as it is.
     */
    public void setPopDta(List<ScenicSpotLine.lineScenicSpot> lineScenicSpots,AMap aMap) {
        this.aMap = aMap;
        if (lineScenicSpots!=null&&lineScenicSpots.size()>0){
            radio_map_line.setVisibility(View.VISIBLE);
            lineMapAdapter.setLineScenicSpots(lineScenicSpots);
        }else {
            radio_map_line.setVisibility(View.GONE);
        }
    }

    private void init(Context context) {
        this.mPopView = LayoutInflater.from(context).inflate(R.layout.map_screen_marker, null);
        // Fills the @InjectView fields from the inflated layout; every view used below comes from
        // this step.
        Injector.get().injectCtlHelper(this, mPopView);
        lineMapAdapter = new LineMapAdapter(context);
        map_line_list.setAdapter(lineMapAdapter);
        // The marker tab is checked before the listener is attached, so this first selection does
        // not run the switch and both layouts keep the visibility they were inflated with.
        screen_type_group.check(R.id.radio_map_marker);
        screen_type_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_map_line:
                        //设置行程线路
                        radio_line_layout.setVisibility(View.VISIBLE);
                        radio_marker_layout.setVisibility(View.GONE);
                        break;
                    case R.id.radio_map_marker:
                        //设置Marker
                        radio_line_layout.setVisibility(View.GONE);
                        radio_marker_layout.setVisibility(View.VISIBLE);
                        break;
                    default:

                        break;
                }
            }
        });
        map_line_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's checkbox is read as the current state: ticked means this row's line is
                // on the map.
                CheckBox checkedBox = view.findViewById(R.id.checked_map_line);

                Log.e("onItemClick", "点击事件: ");
                if (checkedBox.isChecked()) {
                    //已经选中删除
                    lineMapAdapter.setCheckedPosition(-1);
                    // Removes the polyline from the map, then drops its entry, which is keyed by
                    // row position.
                    polylines.get(position).remove();
                    polylines.remove(position);
                } else {
                    //没有选中
                    //判断是否有显示的路线，如果有，全部移除
                    if (lineMapAdapter.getCheckedPositio()!=-1&&polylines.containsKey(lineMapAdapter.getCheckedPositio())) {
                        polylines.get(lineMapAdapter.getCheckedPositio()).remove();
                        polylines.remove(lineMapAdapter.getCheckedPositio());
                    }

                    lineMapAdapter.setCheckedPosition(position);

                    // The row's content field is a JSON array of points with lat and lng; for
                    // example, two points give a single segment between them.
                    List<ScenicSpotLine.linePoint> linePoints = JsonUtils.jsonToArrayList(lineMapAdapter.getItem(position).content, ScenicSpotLine.linePoint.class);
                    List<LatLng> latLngs = new ArrayList<>();
                    for (ScenicSpotLine.linePoint point : linePoints) {
                        latLngs.add(new LatLng(point.lat, point.lng));
                    }

                    // Draws the points in their listed order as one opaque, near-black polyline.
                    Polyline polyline = aMap.addPolyline(new PolylineOptions()
                            .addAll(latLngs)
                            .color(Color.argb(255, 1, 1, 1)));
                    polylines.put(position, polyline);

                }
            }
        });
        // All ten checkboxes share onCheckedChanged below, which tells them apart by view id.
        marker_parking.setOnCheckedChangeListener(this);
        marker_fine_food.setOnCheckedChangeListener(this);
        marker_water_closet.setOnCheckedChangeListener(this);
        marker_counterpart.setOnCheckedChangeListener(this);
        marker_scenic_spot.setOnCheckedChangeListener(this);
        marker_strategy.setOnCheckedChangeListener(this);
        marker_map_user.setOnCheckedChangeListener(this);
        marker_foot_mark.setOnCheckedChangeListener(this);
        marker_exit.setOnCheckedChangeListener(this);
        marker_lounge.setOnCheckedChangeListener(this);

        // Closes the popup from its own close icon.
        popup_screen_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps the checkbox id to its RegionType constant; an unknown id changes nothing but still
        // notifies the listener.
        switch (buttonView.getId()) {
            case R.id.marker_scenic_spot:
                UpdateScreenType(RegionType.TYPE_SCENIC_SPOT, isChecked);
                break;
            case R.id.marker_strategy:
                UpdateScreenType(RegionType.TYPE_STRATEGY, isChecked);
                break;
            case R.id.marker_lounge:
                UpdateScreenType(RegionType.TYPE_LOUNGE, isChecked);
                break;
            case R.id.marker_counterpart:
                UpdateScreenType(RegionType.TYPE_COUNTERPAET, isChecked);
                break;
            case R.id.marker_map_user:
                UpdateScreenType(RegionType.TYPE_USER, isChecked);
                break;
            case R.id.marker_fine_food:
                UpdateScreenType(RegionType.TYPE_FINE_FOOD, isChecked);
                break;
            case R.id.marker_parking:
                UpdateScreenType(RegionType.TYPE_PARKING, isChecked);
                break;
            case R.id.marker_foot_mark:
                UpdateScreenType(RegionType.TYPE_FOOT_MARK, isChecked);
                break;
            case R.id.marker_exit:
                UpdateScreenType(RegionType.TYPE_EXIT, isChecked);
                break;
            case R.id.marker_water_closet:
                UpdateScreenType(RegionType.TYPE_WATER_CLOSET, isChecked);
                break;
            default:
                break;
        }
        // Reports after each single change with the full current list: ticking parking and then
        // fine food gives [TYPE_PARKING, TYPE_FINE_FOOD] on the second call.
        screenTypeListener.OnScreenTypeChanged(1, markerTypes);
    }

    /**
     * Ticking appends the type, and unticking removes its entry from markerTypes.
     */
    private void UpdateScreenType(Integer markerType, boolean isChecked) {
        if (isChecked) {
            markerTypes.add(markerType);
        } else {
            removeMarkerType(markerType);
        }
    }

    private void removeMarkerType(Integer markerType) {
        for (int i = 0; i < markerTypes.size(); i++) {
            if (markerTypes.get(i) == markerType) {
                markerTypes.remove(i);
            }
        }
    }

    /**
     * Sets a fixed 240 x 390 dp window that is not focusable and has a transparent background with
     * outside touches enabled.
     */
    private void setPopupWindow() {
        this.setContentView(mPopView);
        this.setWidth(dp2px(context, 240));
        this.setHeight(dp2px(context, 390));
        this.setFocusable(false);
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);
    }


    /**
     * Converts dp to pixels by the display density, rounding to the nearest pixel: 390 dp at
     * density 2.625 gives 1023.75 + 0.5, which truncates to 1024.
     */
    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * type is 1 on every call from this class, and markerTypes holds RegionType integers.
     */
    public interface OnScreenTypeListener {
        void OnScreenTypeChanged(int type, List markerTypes);
    }
}
