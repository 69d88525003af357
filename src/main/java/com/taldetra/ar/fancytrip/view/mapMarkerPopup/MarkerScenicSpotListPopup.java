/*
 * Popup listing nearby scenic spots. It hands the tapped spot to the caller as a one-item Cluster,
 * then closes itself. setPopDta passes the items, together with a reference coordinate, to the
 * adapter. The click handler relies on the callback given at construction.
 */
package com.taldetra.ar.fancytrip.view.mapMarkerPopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.MarkerRegion.Cluster;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionItem;
import com.taldetra.ar.fancytrip.view.adapter.MapScenicSpotListAdapter;

import java.util.List;

public class MarkerScenicSpotListPopup extends PopupWindow {
    private View mPopView;
    @InjectView(R.id.map_scenic_spot_list)
    private ListView map_scenic_spot_list;
    @InjectView(R.id.marker_scenic_spot)
    private TextView marker_scenic_spot;
    @InjectView(R.id.marker_scenic_spot_size)
    private TextView marker_scenic_spot_size;

    private List<RegionItem> regionItems;
    private Context context;
    private MapScenicSpotListAdapter markerAdapter;
    /**
     * This callback is invoked without a null check, so a popup built with null will throw on the
     * first tap.
     */
    public MarkerClickCallBack onClickCallBack;
    public MarkerScenicSpotListPopup(Context context,MarkerClickCallBack onClickCallBack) {
        super(context);
        this.context = context;
        this.onClickCallBack=onClickCallBack;
        markerAdapter=new MapScenicSpotListAdapter(context);
        init(context);
        setPopupWindow();
    }

    /**
     * The window settings are applied again before the adapter receives the new items and
     * coordinate.
     */
    public void setPopDta( List<RegionItem> regionItems,LatLng latLng){
        this.regionItems=regionItems;
        setPopupWindow();
        markerAdapter.setData(regionItems,latLng);
    }

    private void init(Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.map_scenic_spot_list_layout, null);
        Injector.get().injectCtlHelper(this, mPopView);
        map_scenic_spot_list.setAdapter(markerAdapter);
        map_scenic_spot_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //点击
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RegionItem regionItem = markerAdapter.getItem(position);
                // A single spot is wrapped as a cluster centred on its own coordinates and given
                // its type. This lets the caller handle it the same way as a tapped map marker.
                Cluster tempCluster=new Cluster(new LatLng(regionItem.lat,regionItem.lng));
                tempCluster.addClusterItem(regionItem);
                tempCluster.setClusterType(regionItem.type);
                onClickCallBack.OnClickCallBack(tempCluster);
                // The popup closes only after the callback returns, so a callback that throws
                // leaves it open.
                MarkerScenicSpotListPopup.this.dismiss();
            }
        });
    }

    private void setPopupWindow() {
        setContentView(mPopView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // As in the route-line popup, 320 dp is converted with dp2px, which rounds to the nearest
        // pixel.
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
