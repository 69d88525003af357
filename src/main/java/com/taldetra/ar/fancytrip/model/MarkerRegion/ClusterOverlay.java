/*
 * Keeps an AMap's items clustered. A data change, a type-filter change or a finished camera move
 * calls assignClusters, which queues one request on a dedicated HandlerThread. There,
 * calculateClusters copies the items and types under the object lock, groups visible items by type
 * and screen distance, and gets icons through an LRU cache. It then posts the result to a
 * main-thread handler, which replaces every marker. mIsCanceled, set by onDestroy, stops both
 * threads. The constructor registers the overlay as the map's camera-change and marker-click
 * listener.
 */
package com.taldetra.ar.fancytrip.model.MarkerRegion;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图标注聚合图层。
 * Items of the same type whose screen positions lie within the cluster radius (px) of a
 * cluster's centre are drawn as one marker, built by MarkerBitmapFactory. Only items inside the
 * visible region and of a type chosen through refreshScreenType are shown. Clustering and marker
 * icons are computed on a worker thread (MarkerBitmapFactory downloads pictures synchronously);
 * markers are added on the main thread. A marker tap goes to the ClusterClickListener, and each
 * finished camera move re-clusters and is passed on to the onCameraChangeCallBack.
 */
public class ClusterOverlay implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {
    public static String TAG = "ClusterOverlay";

    /**
     * Both message codes are 0, but each handler only ever receives its own kind of message, so
     * they never collide.
     */
    private static final int CALCULATE_CLUSTER = 0;
    private static final int ADD_CLUSTER_LIST = 0;

    private AMap mAMap;
    private Context mContext;
    //聚合半径（像素）
    private int mClusterSize;
    //全部标注
    private List<RegionItem> mClusterItems = new ArrayList<>();
    //当前显示的标注类型
    private List<Integer> mScreenType = new ArrayList<>();
    //地图上已添加的Marker
    private List<Marker> mAddMarkers = new ArrayList<>();
    private ClusterClickListener mClusterClickListener;
    private onCameraChangeCallBack cameraChangeCallBack;
    private MarkerBitmapFactory markerBitmapFactory;
    //气泡图标缓存，key为类型、数量、首个标注和是否有音频
    private LruCache<String, BitmapDescriptor> mLruCache = new LruCache<>(80);

    /**
     * Started in initThreadHandler and quit in onDestroy. A quit thread cannot be restarted, so
     * the overlay is not usable after onDestroy.
     */
    private HandlerThread mSignClusterThread = new HandlerThread("calculateCluster");
    private Handler mMarkerHandler;
    private Handler mSignClusterHandler;
    /**
     * Volatile because onDestroy writes it on the main thread while the worker reads it during
     * calculateClusters.
     */
    private volatile boolean mIsCanceled = false;

    /**
     * 相机移动结束的回调
     */
    public interface onCameraChangeCallBack {
        void onCameraChangeCallBack(CameraPosition cameraPosition);
    }

    /**
     * @param amap        地图
     * @param clusterSize 聚合范围的大小（像素）
     * @param context     用于生成气泡视图
     */
    public ClusterOverlay(AMap amap, int clusterSize, Context context) {
        mAMap = amap;
        mClusterSize = clusterSize;
        mContext = context;
        markerBitmapFactory = new MarkerBitmapFactory(mContext);
        mAMap.setOnCameraChangeListener(this);
        mAMap.setOnMarkerClickListener(this);
        initThreadHandler();
    }

    private void initThreadHandler() {
        // The thread must be started before getLooper, which returns null for a thread that has
        // not started.
        mSignClusterThread.start();
        mMarkerHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A result the worker posted after onDestroy cleared the queue is ignored here, so
                // markers are not re-added to a destroyed map.
                if (msg.what == ADD_CLUSTER_LIST && !mIsCanceled) {
                    addClusterToMap((List<ClusterMarker>) msg.obj);
                }
            }
        };
        mSignClusterHandler = new Handler(mSignClusterThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == CALCULATE_CLUSTER) {
                    calculateClusters();
                }
            }
        };
    }

    public void setOnClusterClickListener(ClusterClickListener clusterClickListener) {
        mClusterClickListener = clusterClickListener;
    }

    public void setonCameraChangeCallBack(onCameraChangeCallBack callBack) {
        cameraChangeCallBack = callBack;
    }

    /**
     * 更新全部标注数据并重新聚合
     */
    public void updateClusterData(List<RegionItem> items) {
        // The lock protects the list against the worker's copy in calculateClusters. The items are
        // copied in, so later edits to the caller's list do not affect the overlay. A null list
        // clears every marker on the next pass.
        synchronized (this) {
            mClusterItems.clear();
            if (items != null) {
                mClusterItems.addAll(items);
            }
        }
        assignClusters();
    }

    /**
     * 只显示这些类型的标注
     */
    public void refreshScreenType(List<Integer> screenType) {
        // A null or empty list lets no type pass the filter, so the next pass removes all markers.
        synchronized (this) {
            mScreenType.clear();
            if (screenType != null) {
                mScreenType.addAll(screenType);
            }
        }
        assignClusters();
    }

    public void onDestroy() {
        mIsCanceled = true;
        // Pending requests and results are dropped before the thread quits. A calculation already
        // running stops at its next mIsCanceled check, or its result is ignored by mMarkerHandler.
        mSignClusterHandler.removeCallbacksAndMessages(null);
        mMarkerHandler.removeCallbacksAndMessages(null);
        mSignClusterThread.quit();
        // Runs on the main thread, the same thread that adds markers in addClusterToMap, so
        // mAddMarkers needs no lock.
        for (Marker marker : mAddMarkers) {
            marker.remove();
        }
        mAddMarkers.clear();
        mLruCache.evictAll();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Screen distances change with zoom, so every finished move re-clusters. For example, two
        // items 150 px apart can be 40 px apart after zooming out and fall inside the radius.
        assignClusters();
        if (cameraChangeCallBack != null) {
            cameraChangeCallBack.onCameraChangeCallBack(cameraPosition);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Object object = marker.getObject();
        // Only this overlay's markers carry a Cluster. Returning true reports the tap as handled;
        // any other marker returns false and gets the map's default handling.
        if (object instanceof Cluster) {
            if (mClusterClickListener != null) {
                mClusterClickListener.onClick(marker, (Cluster) object);
            }
            return true;
        }
        return false;
    }

    /**
     * 在工作线程中重新聚合，之前未处理的请求合并为一次
     */
    private void assignClusters() {
        if (mIsCanceled) {
            return;
        }
        // Removing a pending request before sending merges bursts, so several moves made before
        // the worker runs cause a single calculation.
        mSignClusterHandler.removeMessages(CALCULATE_CLUSTER);
        mSignClusterHandler.sendEmptyMessage(CALCULATE_CLUSTER);
    }

    /**
     * 按类型和屏幕距离聚合可见区域内的标注，并生成气泡图标
     */
    private void calculateClusters() {
        List<RegionItem> items;
        List<Integer> screenType;
        synchronized (this) {
            // Working on copies lets the long loop, including icon downloads, run without the
            // lock, so updateClusterData and refreshScreenType never wait on it.
            items = new ArrayList<>(mClusterItems);
            screenType = new ArrayList<>(mScreenType);
        }
        Projection projection = mAMap.getProjection();
        LatLngBounds visibleBounds = projection.getVisibleRegion().latLngBounds;
        //地图还没有大小时可见区域为空，此时全部标注都算在视野内
        if (visibleBounds != null && visibleBounds.southwest.equals(visibleBounds.northeast)) {
            visibleBounds = null;
        }
        List<Cluster> clusters = new ArrayList<>();
        List<Point> clusterPoints = new ArrayList<>();
        // Distances are compared as squares in long. With a 100 px radius the limit is 10,000; an
        // item at dx 60, dy 70 gives 3,600 + 4,900 = 8,500 and joins the cluster.
        long radiusSquare = (long) mClusterSize * mClusterSize;
        for (RegionItem item : items) {
            if (mIsCanceled) {
                return;
            }
            if (item == null || !screenType.contains(item.getType())) {
                continue;
            }
            LatLng latLng = item.getPosition();
            if (visibleBounds != null && !visibleBounds.contains(latLng)) {
                continue;
            }
            Point point = projection.toScreenLocation(latLng);
            if (point == null) {
                continue;
            }
            Cluster cluster = null;
            // The first matching cluster in creation order wins. A cluster's centre is the screen
            // point of its first item and never moves, so the grouping depends on the order of the
            // items.
            for (int i = 0; i < clusters.size(); i++) {
                Cluster c = clusters.get(i);
                Point center = clusterPoints.get(i);
                long dx = point.x - center.x;
                long dy = point.y - center.y;
                // Items of different types never share a cluster, even when they overlap on
                // screen.
                if (c.getClusterType() == item.getType() && dx * dx + dy * dy < radiusSquare) {
                    cluster = c;
                    break;
                }
            }
            if (cluster == null) {
                cluster = new Cluster(latLng);
                cluster.setClusterType(item.getType());
                clusters.add(cluster);
                clusterPoints.add(point);
            }
            cluster.addClusterItem(item);
        }

        List<ClusterMarker> clusterMarkers = new ArrayList<>();
        for (Cluster cluster : clusters) {
            if (mIsCanceled) {
                return;
            }
            // Runs on the worker thread because building an icon may download pictures
            // synchronously.
            BitmapDescriptor descriptor = getBitmapDes(cluster);
            // 没有气泡的类型不显示
            if (descriptor != null) {
                clusterMarkers.add(new ClusterMarker(cluster, descriptor));
            }
        }
        Message message = Message.obtain();
        message.what = ADD_CLUSTER_LIST;
        message.obj = clusterMarkers;
        // Even an empty list is sent, so the main thread removes old markers when nothing is
        // visible.
        mMarkerHandler.sendMessage(message);
    }

    private BitmapDescriptor getBitmapDes(Cluster cluster) {
        // Every cluster gets an item right after it is created, so index 0 always exists.
        RegionItem first = cluster.getClusterItems().get(0);
        String key = cluster.getClusterType() + "_" + cluster.getClusterCount() + "_" + first.id + "_" + first.location_id
                + "_" + (first.mp3 != null && first.mp3.length() > 0);
        // The key combines type, count, the first item's id and location_id, and whether its mp3
        // field is non-empty. A cluster of the same shape reuses its icon, and the cache keeps at
        // most 80 of them.
        BitmapDescriptor descriptor = mLruCache.get(key);
        if (descriptor == null) {
            try {
                descriptor = markerBitmapFactory.getBitmapDescriptor(cluster);
            } catch (Exception e) {
                // A failure leaves descriptor null, so nothing is cached and the next pass tries
                // again. Meanwhile the cluster is left off the map.
                Log.e(TAG, "getBitmapDes: " + e.getMessage());
            }
            if (descriptor != null) {
                mLruCache.put(key, descriptor);
            }
        }
        return descriptor;
    }

    /**
     * 主线程中替换地图上的聚合Marker
     */
    private void addClusterToMap(List<ClusterMarker> clusterMarkers) {
        // All markers are rebuilt on each pass rather than compared, and the old ones are removed
        // first so the map never shows both sets.
        for (Marker marker : mAddMarkers) {
            marker.remove();
        }
        mAddMarkers.clear();
        for (ClusterMarker clusterMarker : clusterMarkers) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(clusterMarker.cluster.getCenterLatLng())
                    .icon(clusterMarker.descriptor);
            // Markers whose creation returns null are skipped. setObject links the Cluster so
            // onMarkerClick can recover it.
            Marker marker = mAMap.addMarker(markerOptions);
            if (marker != null) {
                marker.setObject(clusterMarker.cluster);
                mAddMarkers.add(marker);
            }
        }
    }

    /**
     * Pairs a cluster with its icon so both reach the main thread in a single message.
     */
    private static class ClusterMarker {
        Cluster cluster;
        BitmapDescriptor descriptor;

        ClusterMarker(Cluster cluster, BitmapDescriptor descriptor) {
            this.cluster = cluster;
            this.descriptor = descriptor;
        }
    }
}
