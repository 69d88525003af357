/*
 * Popup list of the items in a map marker cluster, shown below a 320 dp high header with the type
 * name and item count. The constructor creates the adapter, inflates the layout, and sets up the
 * window. setPopDta loads a cluster: it maps the cluster type to an icon and a type name, fills
 * the adapter, and writes the header. Tapping a row wraps that single RegionItem in a new one-item
 * Cluster at the item's coordinates, passes it to the callback, and dismisses the popup.
 * markerTypeName is state shared between getClusterType and the header text.
 */
package com.taldetra.ar.fancytrip.view.dialog;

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
import com.taldetra.ar.fancytrip.model.MarkerRegion.Cluster;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionItem;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionType;
import com.taldetra.ar.fancytrip.view.adapter.MapMarkerAdapter;
import com.taldetra.ar.fancytrip.view.mapMarkerPopup.MarkerClickCallBack;

public class PopupLisiMarker extends PopupWindow {

    private View mPopView;
    private Context context;
    private ListView map_marker_list;
    private MapMarkerAdapter markerAdapter;
    private TextView marker_type_name;
    private TextView marker_type_size;
    /**
     * Shown only until a known type is mapped. An unknown type later leaves the last mapped name
     * in place rather than going back to this default.
     */
    private String markerTypeName = "标签";
    public MarkerClickCallBack onClickCallBack;
    private Cluster cluster;

    public PopupLisiMarker(Context context, MarkerClickCallBack onClickCallBack) {
        super(context);
        this.context = context;
        this.onClickCallBack = onClickCallBack;
        // The adapter has to exist before init, because init attaches it to the list.
        markerAdapter = new MapMarkerAdapter(context);
        init(context);
        this.setPopupWindow();
    }

    /**
     * Reapplies the window settings each time new data arrives, then loads the items with the
     * type's icon and the tapped coordinate.
     */
    public void setPopDta(Cluster cluster, LatLng clickLatlng) {
        this.cluster = cluster;
        setPopupWindow();
        // getClusterType runs as an argument here, so markerTypeName is already updated when the
        // header text is set below.
        markerAdapter.setData(cluster.getClusterItems(), getClusterType(cluster.getClusterType()), clickLatlng);
        if (cluster != null) {
            marker_type_name.setText(markerTypeName);
            // A cluster of 5 parking items gives "(包含5个停车场)".
            marker_type_size.setText("(包含" + cluster.getClusterCount() + "个" + markerTypeName + ")");
        }

    }

    /**
     * Maps a cluster type code to its drawable id and, as a side effect, sets markerTypeName.
     * Unknown codes return 0 and leave the name unchanged.
     */
    private int getClusterType(int type) {
        int clusterType = 0;
        switch (type) {
            case RegionType.TYPE_PARKING:// 101:停车场
                clusterType = R.drawable.ic_map_parking;
                markerTypeName = "停车场";
                break;
            case RegionType.TYPE_USER:// 1:用户
                clusterType = R.drawable.ic_map_screen_user;
                markerTypeName = "用户";
                break;
            case RegionType.TYPE_FOOT_MARK:// 2:足迹
                clusterType = R.drawable.ic_map_screen_dynamic;
                markerTypeName = "足迹";
                break;
            case RegionType.TYPE_SCENIC_SPOT:// 3:景区
                clusterType = R.drawable.ic_map_scenic_spot;
                markerTypeName = "景区";
                break;
            case RegionType.TYPE_COUNTERPAET:// 4:AR
                clusterType = R.drawable.ic_map_strategy_ar;
                markerTypeName = "AR";
                break;
            case RegionType.TYPE_STRATEGY:// 7:攻略
                clusterType = R.drawable.ic_map_strategy;
                markerTypeName = "攻略";
                break;
            case RegionType.TYPE_FINE_FOOD:// 102:美食
                clusterType = R.drawable.ic_map_fine_food;
                markerTypeName = "美食";
                break;
            case RegionType.TYPE_WATER_CLOSET:// 103:卫生间
                clusterType = R.drawable.ic_map_water_closet;
                markerTypeName = "卫生间";
                break;
            case RegionType.TYPE_LOUNGE:// 104:休息厅
                clusterType = R.drawable.ic_map_lounge;
                markerTypeName = "休息厅";
                break;
            case RegionType.TYPE_EXIT:// 105:出口
                clusterType = R.drawable.ic_map_exit;
                markerTypeName = "出口";
                break;
            case RegionType.TYPE_OTHER:// 106:其他
                clusterType = R.drawable.ic_map_other;
                markerTypeName = "其他";
                break;
            default:
                break;
        }

        return clusterType;
    }

    private void init(Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.map_popup_list_marker, null);
        marker_type_name = (TextView) mPopView.findViewById(R.id.marker_type_name);
        marker_type_size = (TextView) mPopView.findViewById(R.id.marker_type_size);
        map_marker_list = (ListView) mPopView.findViewById(R.id.map_marker_list);
        map_marker_list.setAdapter(markerAdapter);
        map_marker_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RegionItem regionItem = markerAdapter.getItem(position);
                // Builds a new cluster so the callback gets the same Cluster type for one tapped
                // row as for a whole group.
                Cluster cluster = new Cluster(new LatLng(regionItem.lat, regionItem.lng));
                cluster.addClusterItem(regionItem);
                cluster.setClusterType(regionItem.type);
                onClickCallBack.OnClickCallBack(cluster);
                // Closes the list once the selection has been handed to the callback.
                dismiss();
            }
        });
    }

    /**
     * Height is fixed at 320 dp converted to pixels. The popup is not focusable. The transparent
     * background set together with outside-touchable lets a tap outside the window close it.
     */
    private void setPopupWindow() {
        this.setContentView(mPopView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(dp2px(context, 320.0f));
        this.setFocusable(false);
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);

    }


    /**
     * Scales by screen density and adds 0.5 to round to the nearest pixel: 320 dp at density 2.0
     * gives 640.5, which becomes 640, and at density 1.5 gives 480.5, which becomes 480.
     */
    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
