/*
 * Popup listing route lines. Checking a row draws that line's points as a dashed red polyline on
 * the map given to setPopDta. At most one row is checked at a time, and polylines maps a row
 * position to the line drawn for it. setPopDta must run before any row is tapped, because the
 * click handler draws on aMap. clearChecked removes every drawn line and resets the checked row.
 */
package com.taldetra.ar.fancytrip.view.mapMarkerPopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.ScenicSpotLine;
import com.taldetra.ar.fancytrip.view.adapter.LineMapAdapter;
import com.taldetra.ar.fancytrip.view.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkerMapLinePopup extends PopupWindow {
    private View mPopView;
    @InjectView(R.id.map_line_list)
    private ListView map_line_list;
    @InjectView(R.id.marker_line)
    private TextView marker_line;
    @InjectView(R.id.marker_line_size)
    private TextView marker_line_size;
    private LineMapAdapter lineMapAdapter;
    private Context context;
    /**
     * The keys are list positions, and the adapter's checked position decides which entry counts
     * as current.
     */
    private Map<Integer, Polyline> polylines=new HashMap<>();
    private AMap aMap;

    public MarkerMapLinePopup(Context context) {
        super(context);
        this.context = context;
        lineMapAdapter=new LineMapAdapter(context);
        init(context);
        setPopupWindow();
    }

    public void setPopDta( List<ScenicSpotLine.lineScenicSpot> lineScenicSpots,AMap aMap){
        this.aMap=aMap;
        // A null or empty list leaves the adapter's earlier rows in place, but aMap is still
        // replaced.
        if(lineScenicSpots !=null && lineScenicSpots.size()>0){
            lineMapAdapter.setLineScenicSpots(lineScenicSpots);
        }
    }
    /**
     * The adapter is reset to -1 (no row checked) first, then each stored line is removed from the
     * map before the map is emptied. This keeps the map display and the adapter's state in step.
     */
    public void clearChecked(){
        if(lineMapAdapter != null){
            lineMapAdapter.setCheckedPosition(-1);
        }
        if(polylines !=null && polylines.size()>0){
            for(Integer key:polylines.keySet()){
                if(key !=null && polylines.get(key) != null){
                    polylines.get(key).remove();
                }
            }
        }
        polylines.clear();
    }

    private void init(Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.map_line_layout, null);
        Injector.get().injectCtlHelper(this, mPopView);
        map_line_list.setAdapter(lineMapAdapter);
        map_line_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //点击
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's checkbox is read to tell whether this tap should uncheck the row or
                // select it.
                CheckBox checkBox = (CheckBox)view.findViewById(R.id.checked_map_line);
                if(checkBox.isChecked()){
                    lineMapAdapter.setCheckedPosition(-1);
                    // Unchecking assumes a line was stored for this position when the row was
                    // checked.
                    polylines.get(position).remove();
                    polylines.remove(position);
                }else {
                    if(lineMapAdapter.getCheckedPositio() !=-1){
                        if(polylines.containsKey(lineMapAdapter.getCheckedPositio())){
                            polylines.get(lineMapAdapter.getCheckedPositio()).remove();
                            polylines.remove(lineMapAdapter.getCheckedPositio());
                        }
                    }
                    lineMapAdapter.setCheckedPosition(position);
                    // The row's content is a JSON array of points carrying lat and lng. Each point
                    // becomes a LatLng in the same order, so the polyline follows the listed
                    // sequence.
                    List<ScenicSpotLine.linePoint> linePoints = JsonUtils.jsonToArrayList(lineMapAdapter.getItem(position).content,ScenicSpotLine.linePoint.class);
                    List<LatLng> latLngs = new ArrayList<>();
                    for(ScenicSpotLine.linePoint point:linePoints){
                      latLngs.add(new LatLng(point.lat, point.lng));
                    }
                    // The line is dashed, 10 pixels wide and opaque red. It is stored under the
                    // row position so a later tap or clearChecked can remove it.
                    polylines.put(position,aMap.addPolyline(new PolylineOptions().setDottedLine(true).addAll(latLngs).width(10).color(Color.argb(255,255, 0, 0))));
                }
            }
        });
    }


    private void setPopupWindow() {
        setContentView(mPopView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is fixed at 320 dp converted to pixels, so a long list scrolls inside the
        // popup.
        setHeight(dp2px(context,320));
        setFocusable(false);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (0.5F + dpValue * scale);
    }

 
}
