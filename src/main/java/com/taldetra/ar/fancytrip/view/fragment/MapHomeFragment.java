/*
 * Shows an AMap map whose labels come from the shared map service and are grouped by a cluster
 * overlay, filtered by the drawer checkboxes and opened in a popup chosen by marker type when
 * tapped. onCreateView injects the views, registers the dispatcher events that Exec handles and
 * then runs init. init sets up the map and the click listeners. onMapLoaded lays the scenic spot's
 * hand-painted image and builds the overlay on a worker thread. Each camera move the overlay
 * reports turns into area requests sized by zoom. The lists regionItems, markerTypes, scenicSpots
 * and scenicSpotItems and the point targetAddress are shared between the event handlers, listeners
 * and popups, and onDestroyView undoes the registrations and releases the marker popups.
 */
package com.taldetra.ar.fancytrip.view.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.UnityActivity;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.fileCache.CacheCatalog;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.framework.ObjHashSet;
import com.taldetra.ar.fancytrip.model.MarkerRegion.Cluster;
import com.taldetra.ar.fancytrip.model.MarkerRegion.ClusterClickListener;
import com.taldetra.ar.fancytrip.model.MarkerRegion.ClusterOverlay;
import com.taldetra.ar.fancytrip.model.MarkerRegion.MarkerTypeController;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionItem;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionType;
import com.taldetra.ar.fancytrip.model.bean.ScenicSpotChangeData;
import com.taldetra.ar.fancytrip.model.bean.ScenicSpotDetails;
import com.taldetra.ar.fancytrip.model.bean.ScenicSpotLine;
import com.taldetra.ar.fancytrip.model.bean.openCityList;
import com.taldetra.ar.fancytrip.model.bridges.AmapLocationData;
import com.taldetra.ar.fancytrip.view.activity.OpenCityActivity;
import com.taldetra.ar.fancytrip.view.dialog.PopupLisiMarker;
import com.taldetra.ar.fancytrip.view.dialog.PopupMapMarker;
import com.taldetra.ar.fancytrip.view.dialog.PopupNearbyMarker;
import com.taldetra.ar.fancytrip.view.dialog.PopupScreenMarker;
import com.taldetra.ar.fancytrip.view.dialog.SettingPickerDialog;
import com.taldetra.ar.fancytrip.view.interfaceAll.DialogCallBack;
import com.taldetra.ar.fancytrip.view.mapMarkerPopup.MarkerAddressPopup;
import com.taldetra.ar.fancytrip.view.mapMarkerPopup.MarkerArPopup;
import com.taldetra.ar.fancytrip.view.mapMarkerPopup.MarkerBasePopup;
import com.taldetra.ar.fancytrip.view.mapMarkerPopup.MarkerClickCallBack;
import com.taldetra.ar.fancytrip.view.mapMarkerPopup.MarkerDynamicPopup;
import com.taldetra.ar.fancytrip.view.mapMarkerPopup.MarkerMapLinePopup;
import com.taldetra.ar.fancytrip.view.mapMarkerPopup.MarkerScenicSpotListPopup;
import com.taldetra.ar.fancytrip.view.mapMarkerPopup.MarkerScenicSpotPopup;
import com.taldetra.ar.fancytrip.view.mapMarkerPopup.MarkerStrategyPopup;
import com.taldetra.ar.fancytrip.view.mapMarkerPopup.MarkerUserPopup;
import com.taldetra.ar.fancytrip.view.utils.DensityUtil;
import com.taldetra.ar.fancytrip.view.utils.SPUtils;
import com.taldetra.ar.fancytrip.view.utils.StatusBarUtils;
import com.taldetra.ar.fancytrip.view.utils.WindowManagerUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MapHomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MapHomeFragment extends SupportMapFragment implements AMap.OnMapLoadedListener,
        ClusterClickListener, DialogCallBack,
        ClusterOverlay.onCameraChangeCallBack, PopupScreenMarker.OnScreenTypeListener,
        MarkerClickCallBack, MessageDispatch.IMessageHandler<Constants.EventMsg>, CheckBox.OnCheckedChangeListener {

    public static String TAG = "MapHomeFragment";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code for the open-city screen: init passes it to startActivityForResult and
     * onActivityResult matches it. It is a mutable static, unrelated to the EventMsg constant of
     * the same name handled in Exec.
     */
    public static int checkedOpenCity = 132;


    @InjectView(R.id.change_open_city)
    private ImageView change_open_city;
    @InjectView(R.id.txt_title)
    private TextView txt_title;
    @InjectView(R.id.show_map_screen)
    private ImageView show_map_screen;
    @InjectView(R.id.edit_map_interval)
    private TextView edit_map_interval;
    @InjectView(R.id.scenic_spot_list)
    private TextView scenic_spot_list;
    @InjectView(R.id.recommend_line)
    private TextView recommend_line;
    @InjectView(R.id.map_nearby)
    private TextView map_nearby;
    @InjectView(R.id.location_show_me)
    private ImageView location_show_me;
    /**
     * Besides showing the map, this view is the anchor that every popup below is shown against,
     * looked up again each time through view.findViewById.
     */
    @InjectView(R.id.map_center)
    private MapView mMapView;

    @InjectView(R.id.btn_enter_ar)
    private ImageView btn_enter_ar;

    /**
     * Radius in dp; onMapLoaded converts it to pixels with DensityUtil.dip2px before handing it to
     * ClusterOverlay.
     */
    private int clusterRadius = 80;
    private AMap mAMap;
    private UiSettings mUiSettings;
    private ClusterOverlay mClusterOverlay;
    /**
     * Every label received through eUpdateMapLables, merged by type. It feeds the cluster overlay,
     * the nearby popup and the type-7 scan in getScenicSpotsData, and init empties it.
     */
    private List<RegionItem> regionItems = new ArrayList<>();
    /**
     * These marker popups and the picker dialog are built on first use and reused afterwards;
     * onDestroyView destroys most of them and sets them back to null.
     */
    private MarkerScenicSpotPopup markerScenicSpotPopup;
    private MarkerArPopup markerArPopup;
    private MarkerUserPopup markerUserPopup;
    private MarkerDynamicPopup markerDynamicPopup;
    private MarkerStrategyPopup markerStrategyPopup;
    private MarkerAddressPopup markerAddressPopup;
    private SettingPickerDialog pickerDialog;
    /**
     * Built once per view in onCreateView, before init wires the buttons that show them.
     */
    private PopupLisiMarker popupLisiMarker;
    private PopupMapMarker popupMapMarker;
    private PopupScreenMarker popupScreenMarker;
    private PopupNearbyMarker popupNearbyMarker;
    private MarkerScenicSpotListPopup scenicSpotListPopup;
    private MarkerMapLinePopup mapLinePopup;
    /**
     * Reference point handed to the popups and used by the locate button. init takes it from
     * Controller.appLocation and each location event replaces it.
     */
    private LatLng targetAddress;
    private View view;

    @InjectView(R.id.map_status_bar_top)
    private View map_status_bar_top;

    @InjectView(R.id.map_status_bar_layout)
    private RelativeLayout map_status_bar_layout;


    // 用以判断当前弹出窗相对的底部位置；
    private int windowBottom = 0;
    // 判断筛选弹出框是否显示
    private boolean popupScreenShow = false;

    /**
     * Spots of the recommended line for the current oid; the recommend_line button is visible only
     * while this list has entries.
     */
    private List<ScenicSpotLine.lineScenicSpot> scenicSpots = new ArrayList<>();
    /**
     * The type-7 items of regionItems whose oid equals the current oid; the list popup is given
     * this same list object, refilled in place.
     */
    private List<RegionItem> scenicSpotItems = new ArrayList<>();


    @InjectView(R.id.marker_map_user)
    private CheckBox marker_map_user;
    @InjectView(R.id.marker_foot_mark)
    private CheckBox marker_foot_mark;
    @InjectView(R.id.marker_scenic_spot)
    private CheckBox marker_scenic_spot;
    @InjectView(R.id.marker_counterpart)
    private CheckBox marker_counterpart;
    @InjectView(R.id.marker_strategy)
    private CheckBox marker_strategy;
    @InjectView(R.id.marker_parking)
    private CheckBox marker_parking;
    @InjectView(R.id.marker_fine_food)
    private CheckBox marker_fine_food;
    @InjectView(R.id.marker_water_closet)
    private CheckBox marker_water_closet;
    @InjectView(R.id.marker_lounge)
    private CheckBox marker_lounge;
    @InjectView(R.id.marker_exit)
    private CheckBox marker_exit;
    @InjectView(R.id.marker_other)
    private CheckBox marker_other;

    /**
     * Filter drawer, opened from the right edge by the show_map_screen button.
     */
    private DrawerLayout drawer;
    //标注筛选类型
    private List<Integer> markerTypes = new ArrayList<>();

    /**
     * Runs for each EventMsg registered in onCreateView. Each case either merges labels, updates
     * the reference point, reloads spot details or lines, or moves to a chosen city.
     */
    @Override
    public void Exec(Constants.EventMsg msg, Object param) {
        switch (msg) {
            case eUpdateMapLables:
                // The label type arrives as text; a param whose string is not an integer makes
                // parseInt throw.
                int type = Integer.parseInt(param.toString());
                ObjHashSet<RegionItem> itemSet = Controller.appmapService.getLabelsByType(type);
                List<RegionItem> Items = itemSet.toList();
                // Removing before adding replaces items equal under RegionItem.equals with their
                // fresh copies instead of duplicating them. For example, [a, b] merged with [b2,
                // c], where b2 equals b, becomes [a, b2, c].
                regionItems.removeAll(Items);
                regionItems.addAll(Items);
                // The overlay exists only after onMapLoaded; labels merged earlier stay in
                // regionItems and reach the overlay with the next update.
                if (mClusterOverlay != null) {
                    mClusterOverlay.updateClusterData(regionItems);
                }
                break;
            case eUpdateAmapLocationEvent:
                AmapLocationData location = (AmapLocationData) param;
                // A reading counts only when both coordinates are above zero. A zero or negative
                // coordinate, which includes every point south of the equator or west of
                // Greenwich, falls back to the stored LatLng of Controller.appLocation.
                if (location.latitude > 0 && location.longitude > 0) {
                    Log.e("定位成功", "Exec: " + location.latitude + "/" + location.longitude);
                    targetAddress = new LatLng(location.latitude, location.longitude);
                }else{
                    Log.e("定位失败", "Exec: " + Controller.appLocation.getLatLng().latitude + "/" + Controller.appLocation.getLatLng().longitude);
                    targetAddress = Controller.appLocation.getLatLng();
                }
                // The reference point changed, so the scenic spot list button is re-evaluated.
                getScenicSpotsData();
                break;
            case eResetOrgContent:
                Log.e(TAG, "eResetOrgContent: --" + param);
                // Re-reads Controller.appmapService.spotDetails for the title, the line button and
                // the hand-painted overlay.
                getSpotDetails();
                break;
            case noMapScenicSpot:
                //判断当前是否在地址没线
                Log.e(TAG, "noMapScenicSpot: --");
                if (param != null) {
                    // The payload is JSON text; malformed JSON makes Gson throw here instead of
                    // returning null.
                    ScenicSpotChangeData scenicSpotChangeData = new Gson().fromJson(param.toString(), ScenicSpotChangeData.class);
                    if (scenicSpotChangeData != null) {
                        ScenicSpotChange(scenicSpotChangeData);
                    }
                }
                break;
            case eScenicSpotLines:
                Log.e(TAG, "eScenicSpotLines: " + param);
                getScenicSpotLine();
                break;
            case checkedOpenCity:
                Log.e(TAG, "checkedOpenCity: " + param);
                if (param != null) {
                    // Same steps as onActivityResult. The old line is dropped and its button
                    // hidden, and the title is read from Controller.appOpenCityInfo rather than
                    // from the param.
                    scenicSpots.clear();
                    recommend_line.setVisibility(View.GONE);
                    openCityList opencity = (openCityList) param;
                    txt_title.setText(Controller.appOpenCityInfo.checkedOpenCity.name);
                    LatLng latLng = new LatLng(Double.parseDouble(opencity.latitude), Double.parseDouble(opencity.longitude));
                    // Jumps without animation to the city's point at the current zoom, with
                    // bearing and tilt reset to 0. Coordinates that are not numeric make
                    // parseDouble throw.
                    mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, mAMap.getCameraPosition().zoom, 0, 0)));
                }
                break;
        }

    }

    /**
     * Refreshes the title, line and list only in two cases: id 0 with scenicSpot_change false, or
     * a non-zero id with scenicSpot_change true. For example, id 0 with change true, or id 5 with
     * change false, does nothing. mapLinePopup is created in onCreateView, so this needs a created
     * view.
     */
    public void ScenicSpotChange(ScenicSpotChangeData scenicSpotChangeData) {
        if (scenicSpotChangeData != null) {
            if (scenicSpotChangeData.scenicSpot_id == 0L) {
                if (!scenicSpotChangeData.scenicSpot_change) {
                    txt_title.setText(scenicSpotChangeData.scenicSpot_name);
                    getScenicSpotLine();
                    getScenicSpotsData();
                    mapLinePopup.clearChecked();
                }
            } else if (scenicSpotChangeData.scenicSpot_id != 0L && scenicSpotChangeData.scenicSpot_change) {
                txt_title.setText(scenicSpotChangeData.scenicSpot_name);
                getScenicSpotLine();
                getScenicSpotsData();
                mapLinePopup.clearChecked();
            }
        }

    }

    /**
     * Refills scenicSpots from the scenicSpotLine map keyed by the current oid. With oid 0 or no
     * entry for it, the list stays empty and the button is hidden.
     */
    private void getScenicSpotLine() {
        scenicSpots.clear();
        Log.e(TAG, "getScenicSpotLine: " + Controller.appmapService.scenicSpotLine.size());
        if (Controller.appLocation.currentOid != 0L) {
            List<ScenicSpotLine.lineScenicSpot> lineScenicSpots = Controller.appmapService.scenicSpotLine.get(Controller.appLocation.currentOid);
            if (lineScenicSpots != null && lineScenicSpots.size() > 0) {
                scenicSpots.addAll(lineScenicSpots);
            }
        }
        if (scenicSpots != null && scenicSpots.size() > 0) {
            recommend_line.setVisibility(View.VISIBLE);
        } else {
            recommend_line.setVisibility(View.GONE);
        }
    }

    /**
     * A linear scan of regionItems. When the current oid is 0, no item can match, so the list
     * button is hidden.
     */
    private void getScenicSpotsData() {
        //获取当前景点的附近景点信息
        scenicSpotItems.clear();
        for (RegionItem regionItem : regionItems) {
            if (Controller.appLocation.currentOid != 0L && regionItem != null && regionItem.getType() == 7) {
                if (regionItem.oid == Controller.appLocation.currentOid) {
                    scenicSpotItems.add(regionItem);
                }
            }
        }
        Log.e("附近景点", "doInBackground: " + scenicSpotItems.size());
        if (scenicSpotItems.size() <= 0) {
            scenic_spot_list.setVisibility(View.GONE);
        } else {
            scenic_spot_list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing while spotDetails is null. Otherwise it refreshes the line button and title and
     * lays the image from the local file, or downloads it first.
     */
    private void getSpotDetails() {
        //判断加载的手绘图
        if (Controller.appmapService.spotDetails != null) {
            getScenicSpotLine();
            final ScenicSpotDetails spotDetails = Controller.appmapService.spotDetails;
            if (spotDetails.data != null) {
                txt_title.setText(spotDetails.data.name);
            }
            // The overlay needs the spot's data, an image URL and all four corner values non-zero.
            // Otherwise only the title and the line button are updated.
            if (spotDetails.data != null && spotDetails.data.map != null && spotDetails.data.map.length() > 0
                    && spotDetails.data.northWestLat != 0
                    && spotDetails.data.northWestLng != 0
                    && spotDetails.data.southEastLat != 0
                    && spotDetails.data.southEastLng != 0) {
                Log.e("图片", "getSpotDetails: " + spotDetails.data.map);
                // The folder and name expression here must match the one in downloadMap and its
                // onPostExecute, or the downloaded file would never be found.
                String path = CacheCatalog.getPicturesExternalFilesDir(getActivity());
                String name = CacheCatalog.mapHandPainted + CacheCatalog.getNameFromUrl(spotDetails.data.map);
                Log.e("图片", "getSpotDetails: " + path + name);
                File file = new File(path, name);
                if (!file.exists()) {
                    Log.e("图片", "getSpotDetails: 需要下载");
                    // A finished download calls getSpotDetails again, which then takes the local
                    // file branch.
                    downloadMap(spotDetails.data.map);
                } else {
                    Log.e("图片", "getSpotDetails: 加载本地？");
                    // Glide decodes the file off the main thread and calls onResourceReady on the
                    // main thread, where adding to the map is allowed. Each pass through this
                    // branch adds another ground overlay; this method removes none.
                    Glide.with(this).load(file).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The two included corners are the south-west (southEastLat,
                            // northWestLng) and north-east (northWestLat, southEastLng) points.
                            // For NW 30.2/120.1 and SE 30.1/120.3 that gives SW 30.1/120.1 and NE
                            // 30.2/120.3, and the image is stretched to fit that box.
                            LatLngBounds bounds = new LatLngBounds.Builder()
                                    .include(new LatLng(spotDetails.data.southEastLat, spotDetails.data.northWestLng))
                                    .include(new LatLng(spotDetails.data.northWestLat, spotDetails.data.southEastLng))
                                    .build();

                            // Anchored at its centre and drawn at 0.1 transparency, so the map
                            // shows through it only faintly.
                            mAMap.addGroundOverlay(new GroundOverlayOptions()
                                    .anchor(0.5f, 0.5f)
                                    .transparency(0.1f)
                                    .image(BitmapDescriptorFactory.fromBitmap(resource))
                                    .positionFromBounds(bounds));
                        }
                    });
                }
            }
        }
    }

    /**
     * The URL is the only execute argument, so it arrives as objects[0] and is also what
     * doInBackground returns to onPostExecute.
     */
    public void downloadMap(final String Url) {
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                try {
                    // get() blocks this worker thread until Glide has the file in its own cache;
                    // downloadOnly(0, 0) returns that cached File, which is then copied under the
                    // name getSpotDetails looks for.
                    final File file = Glide.with(getActivity())
                            .load(objects[0])
                            .downloadOnly(0, 0)
                            .get();
                    String path = CacheCatalog.getPicturesExternalFilesDir(getActivity());
                    String name = CacheCatalog.mapHandPainted + CacheCatalog.getNameFromUrl(objects[0].toString());
                    copy(file, new File(path, name));
                    Log.e("下载图片", "downloadMap: " + file.getPath());
                } catch (ExecutionException e) {
                    Log.e("下载图片", "ExecutionException: " + e.getMessage());
                } catch (InterruptedException e) {
                    Log.e("下载图片", "InterruptedException: " + e.getMessage());
                }
                // The URL, not the file, is returned so that onPostExecute can rebuild the same
                // target name.
                return objects[0];
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Only a map that reached its file is laid; a failed download is not tried again
                // here, or it would loop for as long as the download fails.
                String name = CacheCatalog.mapHandPainted + CacheCatalog.getNameFromUrl(o.toString());
                if (new File(CacheCatalog.getPicturesExternalFilesDir(getActivity()), name).exists()) {
                    getSpotDetails();
                }
            }
        };
        asyncTask.execute(Url);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at end of file. Any exception is logged and
     * swallowed, so callers learn of a failure only by checking the target file.
     */
    public static void copy(File source, File target) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(source);
            fos = new FileOutputStream(target);
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
        } catch (Exception e) {
            Log.e("下载图片", "copy: " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e("下载图片", "copy: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }


    /**
     * The framework re-creates fragments through this constructor, so any setup has to happen in
     * the lifecycle methods or come from the arguments bundle.
     */
    public MapHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MapHomeFragment.
     */
    public static MapHomeFragment newInstance(String param1, String param2) {
        MapHomeFragment fragment = new MapHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM2, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments have to be set before the fragment is attached.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The order matters: inflate, inject the fields, give MapView its saved state, create the
     * popups that init wires to buttons, register events, then init, which dereferences all of
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //替换fragment内容
        view = inflater.inflate(R.layout.fragment_map_home, container, false);
        drawer = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        Injector.get().injectCtlHelper(this, view);
        // MapView must receive the host's lifecycle calls: onCreate here, and onResume, onPause,
        // onSaveInstanceState and onDestroy in the overrides below.
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        popupMapMarker = new PopupMapMarker(getActivity());

        popupLisiMarker = new PopupLisiMarker(getActivity(), this);
        popupScreenMarker = new PopupScreenMarker(getActivity(), this);

        scenicSpotListPopup = new MarkerScenicSpotListPopup(getActivity(), this);

        mapLinePopup = new MarkerMapLinePopup(getActivity());

        popupNearbyMarker = new PopupNearbyMarker(getActivity(), this);
        // One registration per case in Exec; onDestroyView drops them all with unregisterHandler.
        registerMsgHandler(Constants.EventMsg.eUpdateMapLables);
        registerMsgHandler(Constants.EventMsg.eUpdateAmapLocationEvent);
        registerMsgHandler(Constants.EventMsg.eResetOrgContent);
        registerMsgHandler(Constants.EventMsg.checkedOpenCity);
        registerMsgHandler(Constants.EventMsg.eScenicSpotLines);
        registerMsgHandler(Constants.EventMsg.noMapScenicSpot);
        //  设置沉侵式
        StatusBarUtils.setStatusBarTheme(getActivity(), map_status_bar_top, R.color.white);
        init();
        return view;
    }


    /**
     * Centres on the cluster with animation at the current zoom, then always opens the single-type
     * popup, whatever the cluster's count.
     */
    @Override
    public void OnClickCallBack(Cluster cluster) {
        if (cluster != null) {
            mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(cluster.getCenterLatLng(), mAMap.getCameraPosition().zoom, 0, 0)));
            getMarkerPopup(cluster);
        }
    }

    /**
     * Centres as above. A cluster of more than one label opens the list popup, and a single label
     * opens the popup for its type.
     */
    @Override
    public void onClick(Marker marker, Cluster cluster) {
        if (cluster != null) {
            mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(cluster.getCenterLatLng(), mAMap.getCameraPosition().zoom, 0, 0)));
            if (cluster.getClusterCount() > 1) {
                WindowManagerUtils.setViewHeightByWindowManager(getActivity());
                popupLisiMarker.setPopDta(cluster, targetAddress);
                // The y offset lifts the popup above the bottom navigation band that
                // getNavigationGroupHeight measures.
                popupLisiMarker.showAtLocation((View) view.findViewById(R.id.map_center), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) getNavigationGroupHeight());
            } else {
                getMarkerPopup(cluster);
            }
        }
    }

    /**
     * 获取弹出窗口
     *
     * @param cluster
     */
    public void getMarkerPopup(Cluster cluster) {
        // Computed once and then reused: the navigation height plus 71 px. If dip2px gives 150 for
        // 50 dp, that is 151 + 71 = 222 px.
        if (windowBottom == 0) {
            windowBottom = (int) getNavigationGroupHeight() + 71;
        }

        // Types 101 to 106 share the address popup; any other type not listed, such as 5 or 6,
        // opens nothing.
        switch (cluster.getClusterType()) {
            case 1:
                // Created once and refilled by setPopData for each tap.
                if (markerUserPopup == null) {
                    markerUserPopup = new MarkerUserPopup(getActivity());
                }
                markerUserPopup.setPopData(cluster);
                markerUserPopup.showAtLocation((View) view.findViewById(R.id.map_center), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, windowBottom);
                break;
            case 2:
                if (markerDynamicPopup == null) {
                    markerDynamicPopup = new MarkerDynamicPopup(getActivity());
                }
                markerDynamicPopup.setPopData(cluster);
                markerDynamicPopup.showAtLocation((View) view.findViewById(R.id.map_center), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, windowBottom);
                break;
            case 3:
                if (markerScenicSpotPopup == null) {
                    markerScenicSpotPopup = new MarkerScenicSpotPopup(getActivity());
                    // The listener is attached only at creation, because the same popup is reused;
                    // it stops any audio the popup started once it closes.
                    markerScenicSpotPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            markerScenicSpotPopup.stopAudio();
                        }
                    });
                }
                markerScenicSpotPopup.setPopData(cluster, targetAddress);
                markerScenicSpotPopup.showAtLocation((View) view.findViewById(R.id.map_center), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, windowBottom);
                break;
            case 4:
                if (markerArPopup == null) {
                    markerArPopup = new MarkerArPopup(getActivity());
                    markerArPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            markerArPopup.stopAudio();
                        }
                    });
                }
                markerArPopup.setPopData(cluster);
                markerArPopup.showAtLocation((View) view.findViewById(R.id.map_center), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, windowBottom);
                break;
            case 7:
                if (markerStrategyPopup == null) {
                    markerStrategyPopup = new MarkerStrategyPopup(getActivity());
                    markerStrategyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            markerStrategyPopup.stopAudio();
                        }
                    });
                }
                markerStrategyPopup.setPopData(cluster, targetAddress);
                markerStrategyPopup.showAtLocation((View) view.findViewById(R.id.map_center), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, windowBottom);
                break;
            case 101:
                showAddressPopup(cluster);
                break;
            case 102:
                showAddressPopup(cluster);
                break;
            case 103:
                showAddressPopup(cluster);
                break;
            case 104:
                showAddressPopup(cluster);
                break;
            case 105:
                showAddressPopup(cluster);
                break;
            case 106:
                showAddressPopup(cluster);
                break;
        }
    }

    /**
     * One popup serves all six facility types; setPopData replaces its content for the cluster
     * tapped.
     */
    private void showAddressPopup(Cluster cluster) {
        if (markerAddressPopup == null) {
            markerAddressPopup = new MarkerAddressPopup(getActivity());
            markerAddressPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    markerAddressPopup.stopAudio();
                }
            });
        }
        markerAddressPopup.setPopData(cluster, targetAddress);
        markerAddressPopup.showAtLocation((View) view.findViewById(R.id.map_center), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, windowBottom);
    }

    /**
     * When nothing is stored under Location_Refresh_Step, the default is "30", the same default
     * init and the drawer button read.
     */
    public void showPickerDialog() {
        if (pickerDialog == null) {
            // Created once, starting at the stored step ("30" when none is stored, the
            // preference default used elsewhere). Later shows keep the picker where it was left.
            pickerDialog = new SettingPickerDialog(getActivity(), SPUtils.getString(getActivity(), "Location_Refresh_Step", "30"), this);
        }
        dialogBottom(pickerDialog, getActivity().getWindowManager());
    }

    /**
     * The dialog is shown first and its width changed afterwards through its window attributes.
     * Touching outside does not close it, and any exception is only logged.
     */
    private static void dialogBottom(Dialog mDialog, WindowManager windowManager) {
        try {
            //设置window属性
            mDialog.getWindow().setGravity(Gravity.BOTTOM);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            // The width is the display width in pixels, so the dialog spans the whole bottom edge.
            lp.width = display.getWidth(); //设置宽度
            mDialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
            Log.i("DialogUtil", "dialogBottom: " + e.getMessage());
        }
    }

    /**
     * Tag 1 comes from the picker. The label is re-read from preferences rather than from confirm,
     * so it shows the new step only if the dialog stored it before calling back.
     */
    @Override
    public void OnConfirmCallBack(Object confirm, int tag) {
        switch (tag) {
            case 1:
                if (confirm != null) {
                    String step = SPUtils.getString(getActivity(), "Location_Refresh_Step", "30");
                    // A stored value that is not an integer makes parseInt throw. Parsing
                    // normalises the text, for example "030" is shown as "30".
                    int stepInt = Integer.parseInt(step);
                    edit_map_interval.setText(stepInt + "");
                }
                break;
        }
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // A view created again starts with no labels and no old overlay; onMapLoaded builds the
        // new overlay.
        regionItems.clear();
        if (mClusterOverlay != null) {
            mClusterOverlay.onDestroy();
            mClusterOverlay = null;
        }
        // When a map already exists, its markers and overlays are cleared before the map is taken
        // from the current MapView.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
        } else {
            mAMap.clear();
            mAMap = mMapView.getMap();
        }
        // Zoom limits and the first zoom come from app settings, with defaults of 10, 20 and 16
        // when unset.
        if (mAMap != null) {
            mAMap.setOnMapLoadedListener(this);                 // 设置地图加载成功（完成）回调
            mUiSettings = mAMap.getUiSettings();             // 初始化地图控制器对象
            mUiSettings.setScaleControlsEnabled(true);       // 控制比例尺控件是否显示(false)
            mUiSettings.setRotateGesturesEnabled(false);     // 控制地图旋转是否可以用过手势触发
            mUiSettings.setTiltGesturesEnabled(false);       // 控制地图倾斜是否可以用过手势触发
            mUiSettings.setZoomControlsEnabled(false);       // 控制缩放按钮是否显示
            mUiSettings.setMyLocationButtonEnabled(false);   // 控制定位按钮是否显示
            mAMap.setMinZoomLevel(AppController.GetAppController().getAppSetting("app_map_min_zoom_level", 10L));
            mAMap.setMaxZoomLevel(AppController.GetAppController().getAppSetting("app_map_max_zoom_level", 20L));
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(AppController.GetAppController().getAppSetting("map_init_scale",16L)));
        }
        // 定位我的的位置
        location();
        // Holds the stored location until the first eUpdateAmapLocationEvent replaces it.
        targetAddress = Controller.appLocation.getLatLng();
        // 将地图的中心移到当前位置
        // This animated move uses a fixed zoom of 16, so it ends at 16 whatever map_init_scale
        // holds.
        mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(targetAddress, 16, 0, 0)));
        //更新选中筛选项
        updateDrawLayout();
        // The interval label starts from the stored step, with "30" when nothing is stored.
        String step = SPUtils.getString(getActivity(), "Location_Refresh_Step", "30");
        int stepInt = Integer.parseInt(step);
        edit_map_interval.setText(stepInt + "");
        edit_map_interval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPickerDialog();
            }
        });
        //点击弹出筛选类型
        show_map_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read on every opening so the label matches the stored step even if it changed
                // elsewhere.
                String step = SPUtils.getString(getActivity(), "Location_Refresh_Step", "30");
                int stepInt = Integer.parseInt(step);
                edit_map_interval.setText(stepInt + "");
                drawer.openDrawer(Gravity.RIGHT);
            }
        });
        // The popup gets the live scenicSpotItems list, so later refills by getScenicSpotsData are
        // seen by it.
        scenic_spot_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scenicSpotListPopup.setPopDta(scenicSpotItems, targetAddress);
                scenicSpotListPopup.showAtLocation((View) view.findViewById(R.id.map_center), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) getNavigationGroupHeight());
            }
        });
        recommend_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //景点推荐路线
                mapLinePopup.setPopDta(scenicSpots, mAMap);
                mapLinePopup.showAtLocation((View) view.findViewById(R.id.map_center), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) getNavigationGroupHeight());
            }
        });
        // Gives the nearby popup the whole label list, not just the type-7 items.
        map_nearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupNearbyMarker.setPopDta(regionItems, targetAddress);
                popupNearbyMarker.showAtLocation((View) view.findViewById(R.id.map_center), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) getNavigationGroupHeight());
            }
        });
        // Re-centres on targetAddress at the current zoom.
        location_show_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将地图的中心移到当前位置
                mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(targetAddress, mAMap.getCameraPosition().zoom, 0, 0)));
            }
        });
        // Half a second after the screen popup closes, a message with code 1145 and false is
        // posted; the handler below sets popupScreenShow from it.
        popupScreenMarker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Message message = new Message();
                message.what = 1145;
                message.obj = false;
                handler.sendMessageDelayed(message, 500);
            }
        });


        // regionItems was just emptied, so this hides the list button until labels arrive.
        getScenicSpotsData();
        // The listeners are attached only after updateDrawLayout has restored the checks, so that
        // restore does not save or filter anything. Later calls fire a listener only for boxes
        // whose state actually changes.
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
        marker_other.setOnCheckedChangeListener(this);
        // Opens UnityActivity with the unity mode key set to "0".
        btn_enter_ar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(Constants.BundleKey.KEY_UNITY_MODE,"0");
                AppController.GetAppController().GotoActivity(getActivity(), UnityActivity.class, bundle);
            }
        });
        // The chosen city comes back to onActivityResult under the request code checkedOpenCity.
        change_open_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.GetAppController().activityController.startActivityForResult(MapHomeFragment.this,
                        OpenCityActivity.class, null, checkedOpenCity);
            }
        });
    }

    /**
     * 当前Fragment是否可见
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Can run before onCreateView, when the label is still null, hence the null check.
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("帖子", "setUserVisibleHint: " + isVisibleToUser);
        if (isVisibleToUser) {
            String step = SPUtils.getString(getActivity(), "Location_Refresh_Step", "30");
            int stepInt = Integer.parseInt(step);
            if (edit_map_interval != null) {
                edit_map_interval.setText(stepInt + "");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and data are checked, not resultCode. The forCity extra is parsed
        // as JSON, and the title comes from Controller.appOpenCityInfo.
        if (requestCode == checkedOpenCity && data != null) {
            String forCity = data.getStringExtra("forCity");
            openCityList opencity = new Gson().fromJson(forCity, openCityList.class);
            if (opencity != null) {
                scenicSpots.clear();
                recommend_line.setVisibility(View.GONE);
                txt_title.setText(Controller.appOpenCityInfo.checkedOpenCity.name);
                LatLng latLng = new LatLng(Double.parseDouble(opencity.latitude), Double.parseDouble(opencity.longitude));
                mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, mAMap.getCameraPosition().zoom, 0, 0)));
            }
        }
    }


    //获取底部导航栏
    public float getNavigationGroupHeight() {
        // The height is 50 dp in pixels plus 1. The metrics returned by the first call are not
        // used here.
        WindowManagerUtils.setViewHeightByWindowManager(getActivity());
        float p = DensityUtil.dip2px(getActivity(), 50);
        return (p + 1);
    }

    /**
     * A checked box adds the type in memory and saves it. An unchecked box removes it and deletes
     * it by its string form, for example 101 as "101".
     */
    private void UpdateScreenType(Integer markerType, boolean isChecked) {
        if (isChecked) {
            markerTypes.add(markerType);
            MarkerTypeController.newIntence().saveMarkerTypeByOne(getActivity(), markerType);
        } else {
            removeMarkerType(markerType);
            MarkerTypeController.newIntence().deleteMarkerTypeByOne(getActivity(), markerType + "");
        }
    }

    /**
     * Rebuilds markerTypes from storage and sets each box for every type RegionType lists. For
     * stored [3, 101], only the scenic spot and parking boxes end up checked. When the stored list
     * is empty, no box is touched and each keeps its current state.
     */
    public void updateDrawLayout() {
        markerTypes.clear();
        markerTypes.addAll(MarkerTypeController.newIntence().getMarkerTypeArray(getActivity()));
        if (markerTypes != null && markerTypes.size() > 0) {
            List<Integer> allType = RegionType.getRegionItemType();
            for (int i = 0; i < allType.size(); i++) {
                switch (allType.get(i)) {
                    case 1:
                        if (markerTypes.contains(allType.get(i))) {
                            marker_map_user.setChecked(true);
                        } else {
                            marker_map_user.setChecked(false);
                        }
                        break;
                    case 2:
                        if (markerTypes.contains(allType.get(i))) {
                            marker_foot_mark.setChecked(true);
                        } else {
                            marker_foot_mark.setChecked(false);
                        }
                        break;
                    case 3:
                        if (markerTypes.contains(allType.get(i))) {
                            marker_scenic_spot.setChecked(true);
                        } else {
                            marker_scenic_spot.setChecked(false);
                        }
                        break;
                    case 4:
                        if (markerTypes.contains(allType.get(i))) {
                            marker_counterpart.setChecked(true);
                        } else {
                            marker_counterpart.setChecked(false);
                        }
                        break;
                    case 7:
                        if (markerTypes.contains(allType.get(i))) {
                            marker_strategy.setChecked(true);
                        } else {
                            marker_strategy.setChecked(false);
                        }
                        break;
                    case 101:
                        if (markerTypes.contains(allType.get(i))) {
                            marker_parking.setChecked(true);
                        } else {
                            marker_parking.setChecked(false);
                        }
                        break;
                    case 102:
                        if (markerTypes.contains(allType.get(i))) {
                            marker_fine_food.setChecked(true);
                        } else {
                            marker_fine_food.setChecked(false);
                        }
                        break;
                    case 103:
                        if (markerTypes.contains(allType.get(i))) {
                            marker_water_closet.setChecked(true);
                        } else {
                            marker_water_closet.setChecked(false);
                        }
                        break;
                    case 104:
                        if (markerTypes.contains(allType.get(i))) {
                            marker_lounge.setChecked(true);
                        } else {
                            marker_lounge.setChecked(false);
                        }
                        break;
                    case 105:
                        if (markerTypes.contains(allType.get(i))) {
                            marker_exit.setChecked(true);
                        } else {
                            marker_exit.setChecked(false);
                        }
                        break;
                    case 106:
                        if (markerTypes.contains(allType.get(i))) {
                            marker_other.setChecked(true);
                        } else {
                            marker_other.setChecked(false);
                        }
                        break;
                }
            }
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
     * Maps each box to the same type codes that updateDrawLayout and getMarkerPopup use, then
     * sends the whole list to the overlay once it exists.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.marker_map_user:
                UpdateScreenType(1, isChecked);
                break;
            case R.id.marker_foot_mark:
                UpdateScreenType(2, isChecked);
                break;
            case R.id.marker_scenic_spot:
                UpdateScreenType(3, isChecked);
                break;
            case R.id.marker_counterpart:
                UpdateScreenType(4, isChecked);
                break;
            case R.id.marker_strategy:
                UpdateScreenType(7, isChecked);
                break;
            case R.id.marker_parking:
                UpdateScreenType(101, isChecked);
                break;
            case R.id.marker_fine_food:
                UpdateScreenType(102, isChecked);
                break;
            case R.id.marker_water_closet:
                UpdateScreenType(103, isChecked);
                break;
            case R.id.marker_lounge:
                UpdateScreenType(104, isChecked);
                break;
            case R.id.marker_exit:
                UpdateScreenType(105, isChecked);
                break;
            case R.id.marker_other:
                UpdateScreenType(106, isChecked);
                break;
        }
        if (mClusterOverlay != null) {
            mClusterOverlay.refreshScreenType(markerTypes);
        }
    }

    /**
     * 筛选标注类型执行回调
     *
     * @param screenType
     * @param screenKey
     */
    @Override
    public void OnScreenTypeChanged(int screenType, List screenKey) {
        // Only screen type 1 acts. The list from the popup goes straight to the overlay's filter,
        // without changing markerTypes or the stored types.
        switch (screenType) {
            case 1:
                mClusterOverlay.refreshScreenType(screenKey);
                break;
        }
    }

    /**
     * 地图偏移的值；
     *
     * @param cameraPosition
     */
    @Override
    public void onCameraChangeCallBack(CameraPosition cameraPosition) {
        // Called by the cluster overlay. Every call asks for the grid points for this zoom and for
        // the city and spot at the new centre.
        Log.e(TAG, "onCameraChangeCallBack: " + cameraPosition.target.latitude + "==" + cameraPosition.target.longitude);
        // The area sync of size 3 runs only when the map's present zoom equals the reported one.
        if (mAMap.getCameraPosition().zoom == cameraPosition.zoom) {
            getRegionItems(cameraPosition.target, 3);
        }
        //通过放大层级和地区确定取点范围
        getLatticeByZoom(cameraPosition);
        //通过坐标位置确定城市和景点
        Controller.appmapService.getMapScenicSpot(new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude));
    }

    /**
     * Zoom 13 and above sends only the centre with mode 1. From 12 up to 13 it sends a 4-point
     * grid, and from 10 up to 12 a 25-point grid. Below 10 nothing is requested.
     */
    private void getLatticeByZoom(CameraPosition cameraPosition) {
        if (cameraPosition.zoom >= 13) {
            List<LatLng> latLngs = new ArrayList<>();
            latLngs.add(cameraPosition.target);
            Controller.appmapService.setRequestCommandList(latLngs, 1);
        } else if (cameraPosition.zoom >= 12 && cameraPosition.zoom < 13) {
            Log.e("取点", "getLatticeByZoom: " + "4");
            getWindowsSize(4);
        } else if (cameraPosition.zoom >= 10 && cameraPosition.zoom < 12) {
            Log.e("取点", "getLatticeByZoom: " + "25");
            getWindowsSize(25);
        }
    }

    /**
     * groupSize is floor(sqrt(n)), so 4 gives 2 and 25 gives 5. Points sit at odd multiples of
     * width/(2·groupSize). For a 1080×1920 screen with 4 points, x is 270 or 810 and y is 480 or
     * 1440, and each point becomes a LatLng through the projection. When the metrics are null, an
     * empty list is still sent with mode 3.
     */
    private void getWindowsSize(int pointSize) {
        //放大层级确定4点还是25点
        List<LatLng> latLngs = new ArrayList<>();
        DisplayMetrics dm = WindowManagerUtils.setViewHeightByWindowManager(getActivity());
        if (dm != null && pointSize > 1) {
            int groupSize = (int) Math.floor(Math.sqrt(pointSize));
            int startx = (dm.widthPixels / (groupSize * 2));
            int starty = (dm.heightPixels / (groupSize * 2));
            for (int x = 0; x < groupSize; x++) {
                int curx = (x * 2 + 1) * startx;
                for (int y = 0; y < groupSize; y++) {
                    int curY = (y * 2 + 1) * starty;
                    Point point = new Point(curx, curY);
                    latLngs.add(mAMap.getProjection().fromScreenLocation(point));
                }
            }
        }
        Controller.appmapService.setRequestCommandList(latLngs, 3);
    }

    private void getRegionItems(LatLng latLng, int size) {
        // startSyncArea takes longitude before latitude.
        Controller.appmapService.startSyncArea(latLng.longitude, latLng.latitude, size);
    }

    /**
     * Turns on the location dot, updated every 2000 ms, with a fully transparent accuracy ring and
     * fill. Exceptions are only logged.
     */
    private void location() {
        if (mAMap != null) {
            try {
                MyLocationStyle myLocationStyle = new MyLocationStyle();
                myLocationStyle.interval(2000);
                myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
                myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
                myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
                mAMap.setMyLocationStyle(myLocationStyle);
                myLocationStyle.showMyLocation(true);
                mAMap.setMyLocationEnabled(true);
            } catch (Exception e) {
                Log.e("location", "蓝点: " + e.getMessage());
            }
        }
    }

    /**
     * 在地图加载完成后添加聚合点。
     */
    @Override
    public void onMapLoaded() {
        // The overlay image can be laid at once; the cluster overlay is built on a new thread so
        // its setup stays off the main thread.
        getSpotDetails();
        new Thread() {
            @Override
            public void run() {
                // 通过regionItems对象，初始化聚合图层的定制类对象
                if (regionItems != null) {
                    // The radius in pixels is derived from clusterRadius. The stored filter is
                    // applied right away, so only the chosen types are drawn.
                    mClusterOverlay = new ClusterOverlay(mAMap, DensityUtil.dip2px(getActivity().getApplicationContext(), clusterRadius), getContext());
                    mClusterOverlay.setOnClusterClickListener(MapHomeFragment.this);
                    mClusterOverlay.setonCameraChangeCallBack(MapHomeFragment.this);
                    if (mClusterOverlay != null) {
                        mClusterOverlay.refreshScreenType(markerTypes);
                    }

                }
                //同步当前地图中心位置附近坐标信息
                getRegionItems(Controller.appLocation.getLatLng(), 5);
            }
        }.start();
        try {
            // When the map already has a fix, that fix becomes the origin stored in
            // Controller.appLocation.
            Location mLocation = mAMap.getMyLocation();
            if (mLocation != null) {
                Controller.appLocation.setOrgLatLng(mLocation.getLatitude(), mLocation.getLongitude());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // After the map loads, a broadcast with this action is sent to the host activity's
        // context.
        Intent intent = new Intent();
        intent.setAction("com.taldetra.ar.fancytrip.uppos");
        getActivity().sendBroadcast(intent);
    }

    /**
     * Bound to the looper of the thread that creates the fragment. Only code 1145 is handled, and
     * returning false lets the Handler's own handleMessage see the message too.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1145:
                    popupScreenShow = (boolean) msg.obj;
                    break;
            }
            return false;
        }
    });


    @Override
    public void onDestroyView() {
        // The view and its map are torn down here, while the fragment itself may live on and
        // create a new view.
        super.onDestroyView();
        Log.e("mMapView", "onDestroyView: ---" + regionItems.size());
        mMapView.onDestroy();
        // The handlers registered in onCreateView go with the view, and so do the marker popups
        // and theirs; the next view registers and makes them again.
        AppController.GetAppController().GetMsgDispatcher().unregisterHandler(this);
        // These four are released through MarkerBasePopup.destroy; the user popup is released on
        // its own line.
        for (MarkerBasePopup popup : new MarkerBasePopup[]{markerScenicSpotPopup, markerArPopup, markerStrategyPopup, markerAddressPopup}) {
            if (popup != null) popup.destroy();
        }
        if (markerUserPopup != null) markerUserPopup.destroy();
        markerScenicSpotPopup = null;
        markerArPopup = null;
        markerStrategyPopup = null;
        markerAddressPopup = null;
        markerUserPopup = null;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the checkboxes with the stored types, because they may have changed while the
        // fragment was paused.
        updateDrawLayout();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("mMapView", "onPause: ---" + regionItems.size());
        mMapView.onPause();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("mMapView", "onSaveInstanceState: ---" + regionItems.size());
        // The map's saved state comes back to mMapView.onCreate through onCreateView's
        // savedInstanceState.
        mMapView.onSaveInstanceState(outState);
    }


    /**
     * Registers this fragment as the handler for msg with the app-wide dispatcher, whose calls
     * then reach Exec.
     */
    private void registerMsgHandler(Constants.EventMsg msg) {
        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(msg, this);
    }
}
