/*
 * Shows one post as a single marker on an AMap map. The post arrives as JSON in an intent extra.
 * Its content is URL-decoded and parsed as a Publish, and the first entry of that Publish's url
 * list becomes the marker image. A background thread builds the marker icon and downloads its
 * image, then the UI thread adds the marker and moves the camera. Tapping the marker opens a popup
 * built from a one-item cluster for the same post, and the MapView is passed each lifecycle call
 * it needs.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.MarkerRegion.Cluster;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionItem;
import com.taldetra.ar.fancytrip.model.bean.Dynamic;
import com.taldetra.ar.fancytrip.model.bean.Publish;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;
import com.taldetra.ar.fancytrip.view.mapMarkerPopup.MarkerDynamicPopup;
import com.taldetra.ar.fancytrip.view.widget.CircularBeadImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DynamicShowMapActivity extends BaseActivity implements AMap.OnMarkerClickListener, AMap.OnCameraChangeListener {

    @InjectView(R.id.dynamic_show_map)
    public MapView dynamic_show_map;    //地图控件

    public AMap aMap;                  //地图实例

    /**
     * Holds the marker currently on the map, which is removed before another post is shown.
     */
    public Marker newMarker;
    private MarkerDynamicPopup markerDynamicPopup;

    /**
     * dynamic, publish and dynamicLatLng are written on the UI thread and read by the icon thread.
     */
    public Dynamic dynamic;
    public Publish publish;
    public LatLng dynamicLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_show_map, "帖子地址", false);
        Injector.get(this).inject();
        // The MapView has to receive onCreate with the saved state before getMap is called.
        dynamic_show_map.onCreate(savedInstanceState);// 此方法必须重写
        aMap = dynamic_show_map.getMap();
        aMap.setOnCameraChangeListener(this);//地图改变事件
        aMap.setOnMarkerClickListener(this);    //标签点击事件
        getDynamicByIntent(getIntent());
    }

    public void getDynamicByIntent(Intent intent) {
        // With no extras nothing happens. Extras without the JSON key leave the map as it is and
        // re-run setDynamic_show_map with the fields already held.
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            String json = bundle.getString(Constants.BundleKey.Dynamic_Show_Map);
            if (json != null) {
                if (newMarker != null) {
                    newMarker.remove();
                }
                aMap.clear();
                aMap.runOnDrawFrame();
                dynamic = new Gson().fromJson(json, Dynamic.class);
                if (dynamic.content != null) {
                    try {
                        // The content field holds URL-encoded JSON; it is trimmed and decoded as
                        // UTF-8 before being parsed as a Publish.
                        dynamic.content = URLDecoder.decode(dynamic.content.trim(), "UTF-8");
                        publish = new Gson().fromJson(dynamic.content, Publish.class);
                    } catch (UnsupportedEncodingException e) {
                        Log.e("地图", "setDynamic_show_map: " + e.getMessage());
                    }
                }
                dynamicLatLng = new LatLng(dynamic.lat, dynamic.lng);
            }
            setDynamic_show_map();
        }
    }

    /**
     * 展示到地图某个区域位置
     */
    public void setDynamic_show_map() {
        //动态展示到地图上
        final Dynamic shown = dynamic;
        // The post is captured on the UI thread before the thread starts, so the UI callback can
        // tell whether a newer intent has replaced it.
        new Thread() {
            @Override
            public void run() {
                // No marker is drawn while publish is null, for example when the post has no
                // content.
                if (dynamic != null && publish != null) {
                    final MarkerOptions markerOptions = new MarkerOptions();
                    // With anchor (0.5, 1.0), the bottom-centre of the icon sits on the post's
                    // coordinates.
                    markerOptions.anchor(0.5f, 1.0f).icon(bitmapDescriptorDynamic()).position(dynamicLatLng);
                    // The icon is built and downloaded here; the map is changed on the UI thread,
                    // and not at all when a newer intent has replaced the post meanwhile.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (shown != dynamic) {
                                return;
                            }
                            newMarker = aMap.addMarker(markerOptions);
                            // The post is attached to the marker object.
                            newMarker.setObject(dynamic);
                            // The camera is centred on the post at zoom 16, with no tilt and no
                            // bearing.
                            CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(dynamicLatLng, 16, 0, 0));
                            aMap.moveCamera(mCameraUpdate);
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
    }


    /**
     * 生成标识模型对象
     *
     * @return Cluster
     */
    public Cluster newCluster() {
        // The popup receives a cluster of type 2 holding one region item, which carries the whole
        // post as JSON in extParams.
        Cluster cluster = new Cluster(dynamicLatLng);
        cluster.setClusterType(2);
        RegionItem regionItem = new RegionItem();
        regionItem.extParams = new Gson().toJson(dynamic);
        cluster.addClusterItem(regionItem);
        return cluster;
    }

    /**
     * marker点击事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Toast.makeText(DynamicShowMapActivity.this, "点击了帖子", Toast.LENGTH_SHORT).show();
        // The popup is created on the first tap and reused after that.
        if (markerDynamicPopup == null) {
            markerDynamicPopup = new MarkerDynamicPopup(DynamicShowMapActivity.this);
        }
        markerDynamicPopup.setPopData(newCluster());
        // It is shown centred horizontally at the bottom of the map view, offset by 60 px.
        markerDynamicPopup.showAtLocation(dynamic_show_map, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 60);
        // Returning false lets the map run its default marker-click handling as well.
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getDynamicByIntent(intent);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dynamic_show_map.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        dynamic_show_map.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        dynamic_show_map.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        dynamic_show_map.onSaveInstanceState(outState);
    }

    /**
     * 生成帖子标签图标，隐藏计数标签
     */
    private BitmapDescriptor bitmapDescriptorDynamic() {
        DescriptorFactoryDynamic factoryImg = new DescriptorFactoryDynamic();
        factoryImg.init(this);
        // A single post has nothing to count, so the count label is hidden.
        factoryImg.map_bubble_count.setVisibility(View.GONE);
        try {
            String logoUrl = getDynamicIcon();
            // An empty URL gives the app icon. A failed download leaves the layout's default
            // image, and any exception is ignored, so an icon is always built from the view.
            if (!logoUrl.isEmpty()) {
                Bitmap bitmap = synchronizedGet(logoUrl);
                if (bitmap != null) {
                    factoryImg.map_bubble_icon.setImageBitmap(bitmap);
                }
            } else {
                factoryImg.map_bubble_icon.setImageResource(R.drawable.app_icon);
            }
        } catch (Exception e) {
        }
        // The inflated view is rendered into the marker bitmap.
        return BitmapDescriptorFactory.fromView(factoryImg.view);
    }

    /**
     * 获取动态图片
     *
     * @return String 地址
     */
    private String getDynamicIcon() {
        String logoUrl = "";
        if (dynamic != null) {
            try {
                if (publish != null) {
                    if (publish.url != null && !publish.url.isEmpty()) {
                        // The url field is a comma-separated list; for example, "a.jpg,b.jpg"
                        // gives "a.jpg?imageView2/1/w/100/h/100".
                        List<String> list = Arrays.asList(publish.url.split(","));
                        logoUrl = list.get(0) + "?imageView2/1/w/100/h/100";
                    }
                }
            } catch (Exception e) {
                Log.e("解析", "Update: " + e.getMessage());
            }

        }
        return logoUrl;
    }

    /**
     * Holds the inflated marker layout and its child views; init has to run before any field is
     * used.
     */
    private class DescriptorFactoryDynamic {

        public ImageView map_bubble_type;
        public CircularBeadImageView map_bubble_icon;
        public TextView map_bubble_count;
        public View view;

        void init(Context context) {
            view = View.inflate(context, R.layout.include_map_marker_dynamic, null);
            //找标签的控件，设置内容
            map_bubble_type = (ImageView) view.findViewById(R.id.map_bubble_type);
            map_bubble_icon = (CircularBeadImageView) view.findViewById(R.id.map_bubble_icon);
            map_bubble_count = (TextView) view.findViewById(R.id.map_bubble_count);
        }
    }

    private Bitmap synchronizedGet(String IMAGE_URL) {
        // This blocks the calling thread, and the code calls it only from the icon thread. An
        // IOException gives null, and decodeByteArray also returns null for bytes that are not an
        // image.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().get().url(IMAGE_URL).build();
        Bitmap bitmap = null;
        try {
            Response response = client.newCall(request).execute();
            byte[] bytes = response.body().bytes();
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
