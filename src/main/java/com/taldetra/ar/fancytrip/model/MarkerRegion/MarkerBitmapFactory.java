/*
 * Turns a marker cluster into an AMap BitmapDescriptor by inflating one of three marker layouts,
 * filling it in, and rendering it with BitmapDescriptorFactory.fromView. getBitmapDescriptor picks
 * the builder from the cluster type. User clusters get a round avatar. Footprint clusters get a
 * picture whose URL is read from nested JSON. The other handled types get a fixed drawable plus a
 * count badge. Avatar and footprint images are fetched with OkHttp on the calling thread, so those
 * calls block until the download ends. The inner holder classes share only the Context given to
 * the constructor, which they use for inflation.
 */
package com.taldetra.ar.fancytrip.model.MarkerRegion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.model.bean.Dynamic;
import com.taldetra.ar.fancytrip.model.bean.PlayerInfo;
import com.taldetra.ar.fancytrip.model.bean.Publish;
import com.taldetra.ar.fancytrip.view.widget.CircleImageView;
import com.taldetra.ar.fancytrip.view.widget.CircularBeadImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MarkerBitmapFactory {

    public Context activity;
    public Cluster cluster;

    public MarkerBitmapFactory(Context activity) {
        this.activity = activity;
    }

    /**
     * Returns null for any cluster type without a case below, such as TYPE_ADDRESS, TYPE_SPECIAL,
     * TYPE_WARE or TYPE_NONE.
     */
    public BitmapDescriptor getBitmapDescriptor(Cluster cluster) {

        BitmapDescriptor bitmapDescriptor = null;
        if (bitmapDescriptor == null) {
            //判断cluster的类型
            switch (cluster.getClusterType()) {
                case RegionType.TYPE_USER:
                    bitmapDescriptor = bitmapDescriptorUser(cluster);//用户

                    break;
                case RegionType.TYPE_FOOT_MARK:
                    //足迹
                    bitmapDescriptor = bitmapDescriptorDynamic(cluster);


                    break;
                case RegionType.TYPE_SCENIC_SPOT:
                    //景点
                    bitmapDescriptor = bitmapDescriptor(R.drawable.ic_map_scenic_spot, cluster);


                    break;
                case RegionType.TYPE_COUNTERPAET:
                    //任务
                    bitmapDescriptor = bitmapDescriptor(R.drawable.ic_map_strategy_ar, cluster);

                    break;
                case RegionType.TYPE_STRATEGY:
                    //文章
                    bitmapDescriptor = bitmapDescriptor(R.drawable.ic_map_strategy,cluster);

                    break;

                case RegionType.TYPE_PARKING:
                    bitmapDescriptor = bitmapDescriptor(R.drawable.ic_map_parking, cluster);

                    break;
                case RegionType.TYPE_FINE_FOOD:
                    bitmapDescriptor = bitmapDescriptor(R.drawable.ic_map_fine_food, cluster);

                    break;
                case RegionType.TYPE_WATER_CLOSET:
                    bitmapDescriptor = bitmapDescriptor(R.drawable.ic_map_water_closet, cluster);

                    break;
                case RegionType.TYPE_LOUNGE:
                    bitmapDescriptor = bitmapDescriptor(R.drawable.ic_map_lounge, cluster);

                    break;
                case RegionType.TYPE_EXIT:
                    bitmapDescriptor = bitmapDescriptor(R.drawable.ic_map_exit, cluster);

                    break;
                case RegionType.TYPE_OTHER:
                    bitmapDescriptor = bitmapDescriptor(R.drawable.ic_map_other, cluster);
                    break;
            }

        }
        return bitmapDescriptor;
    }

    /**
     * 自定义view转换为bitmap
     *
     * @param id      bubble id
     * @param cluster cluster
     */
    private BitmapDescriptor bitmapDescriptor(int id, Cluster cluster) {

        // A fresh view is inflated on each call, so no two descriptors share view state.
        DescriptorFactoryView factoryView = new DescriptorFactoryView();
        factoryView.init();
        // The type image is chosen from the first item only; with a null or empty item list, the
        // image stays as the layout inflated it.
        if (cluster.getClusterItems() != null && cluster.getClusterItems().size() > 0) {
            // An item with a non-empty mp3 string overrides the drawable passed in, whatever the
            // cluster type.
            if (cluster.getClusterItems().get(0).mp3 != null && cluster.getClusterItems().get(0).mp3.length() > 0) {
                //有mp3就显示mp3的图标
                factoryView.map_bubble_type.setImageResource(R.drawable.ic_marker_mp3);
            } else
                factoryView.map_bubble_type.setImageResource(id);
        }


        // Badge visibility follows getClusterCount: a count of 1 hides the badge, and a count of 3
        // shows "3"; a count of 0 leaves the badge as inflated.
        if (cluster.getClusterCount() == 1) {
            factoryView.map_bubble_count.setVisibility(View.GONE);
        }
        if (cluster.getClusterCount() > 1) {
            factoryView.map_bubble_count.setVisibility(View.VISIBLE);
            factoryView.map_bubble_count.setText("" + cluster.getClusterCount());
        }
        return BitmapDescriptorFactory.fromView(factoryView.view);

    }

    /**
     * 用户  头像地图气泡
     *
     * @param cluster cluster
     */
    private BitmapDescriptor bitmapDescriptorUser(Cluster cluster) {

        DescriptorFactoryUser factoryImg = new DescriptorFactoryUser();
        factoryImg.init();

        // Unlike the drawable bubbles, the badge number here is the size of the item list. That
        // list must be non-null, since this call sits outside the try.
        if (cluster.getClusterItems().size() > 1) {
            factoryImg.map_bubble_count.setVisibility(View.VISIBLE);
            factoryImg.map_bubble_count.setText(cluster.getClusterItems().size() + "");
        } else {
            factoryImg.map_bubble_count.setVisibility(View.GONE);
        }
        // Any exception while building the URL or downloading is swallowed, including an empty
        // item list hitting get(0) in getUserIcon, and the avatar is left as inflated.
        try {
            String logoUrl = getUserIcon(cluster);
            // An empty URL means no usable head URL was found, so the bundled default head icon is
            // shown and nothing is downloaded.
            if (logoUrl.isEmpty())
                factoryImg.map_bubble_icon.setImageResource(R.drawable.default_head_icon);
            else {
                //设置图片
                Bitmap bitmap = synchronizedGet(logoUrl);
                // A null bitmap, from a failed request or undecodable bytes, keeps the inflated
                // image rather than clearing it.
                if (bitmap != null)
                    factoryImg.map_bubble_icon.setImageBitmap(bitmap);
            }
        } catch (Exception ignore) {
        }
        return BitmapDescriptorFactory.fromView(factoryImg.view);
    }

    /**
     * 足迹地图气泡
     *
     * @param cluster cluster
     */
    private BitmapDescriptor bitmapDescriptorDynamic(Cluster cluster) {
        // Follows the same flow as the user bubble, but uses the footprint layout, a
        // rounded-corner image view and the app icon as the fallback.
        DescriptorFactoryDynamic factoryImg = new DescriptorFactoryDynamic();
        factoryImg.init();

        if (cluster.getClusterItems().size() > 1) {
            factoryImg.map_bubble_count.setVisibility(View.VISIBLE);
            factoryImg.map_bubble_count.setText(cluster.getClusterItems().size() + "");
        } else {
            factoryImg.map_bubble_count.setVisibility(View.GONE);
        }
        try {
            String logoUrl = getDynamicIcon(cluster);
            if (logoUrl.isEmpty())
                factoryImg.map_bubble_icon.setImageResource(R.drawable.app_icon);
            else {
                //设置图片
                Bitmap bitmap = synchronizedGet(logoUrl);
                if (bitmap != null)
                    factoryImg.map_bubble_icon.setImageBitmap(bitmap);
            }
        } catch (Exception ignore) {
        }

        return BitmapDescriptorFactory.fromView(factoryImg.view);
    }

    /**
     * Blocks the calling thread for the whole request, using a new OkHttpClient each time. Returns
     * null when an IOException occurs or the bytes cannot be decoded.
     */
    private Bitmap synchronizedGet(String IMAGE_URL) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .get()
                .url(IMAGE_URL)
                .build();
        Bitmap bitmap = null;
        try {
            Response response = client.newCall(request).execute();
            byte[] imgBytes = response.body().bytes();
            // decodeByteArray returns null rather than throwing when the body is not a decodable
            // image.
            bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 获取足迹图标
     */
    private String getDynamicIcon(Cluster cluster) {
        String logoUrl = "";
        // Only the first item's payload supplies the picture for the whole cluster.
        RegionItem item = cluster.getClusterItems().get(0);
        if (item != null && item.extParams != null) {
            // extParams holds a Dynamic as JSON; a parse error here is not caught locally and
            // reaches the caller's catch.
            Dynamic dynamic = new Gson().fromJson(cluster.getClusterItems().get(0).extParams, Dynamic.class);
            if (dynamic != null && dynamic.content != null) {
                try {
                    // content is itself URL-encoded JSON, so it is trimmed and decoded as UTF-8
                    // before the second Gson parse into Publish.
                    dynamic.content = URLDecoder.decode(dynamic.content.trim(), "UTF-8");
                    Publish publish = new Gson().fromJson(dynamic.content, Publish.class);
                    if (publish != null && publish.url != null && !publish.url.isEmpty()) {
                        // url may list several images separated by commas. Only the first gets the
                        // fixed query suffix, so "a.jpg,b.jpg" yields
                        // "a.jpg?imageView2/1/w/100/h/100".
                        List<String> list = Arrays.asList(publish.url.split(","));
                        logoUrl = list.get(0) + "?imageView2/1/w/100/h/100";
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.e("转码", "Update: " + e.getMessage());
                } catch (Exception e) {
                    // Decode and parse failures are only logged; logoUrl stays empty and the
                    // caller falls back to the app icon.
                    Log.e("解析", "Update: " + e.getMessage());
                }
            }
        }
        return logoUrl;
    }

    /**
     * 获取头像图标
     */
    private String getUserIcon(Cluster cluster) {
        String logoUrl = "";
        RegionItem item = cluster.getClusterItems().get(0);
        if (item != null && item.extParams != null) {
            // A user item's extParams is parsed as PlayerInfo JSON; malformed text throws to the
            // caller's catch.
            PlayerInfo playerInfo = new Gson().fromJson(item.extParams, PlayerInfo.class);
            if (playerInfo != null && playerInfo.headUrl != null && !playerInfo.headUrl.isEmpty()) {
                // Absolute http or https URLs are used as they are. Anything else is prefixed with
                // AppSetting.Qiniu_Domain, so "head/1.png" becomes Qiniu_Domain + "head/1.png".
                if (playerInfo.headUrl.startsWith("http:") || playerInfo.headUrl.startsWith("https:"))
                    logoUrl = playerInfo.headUrl;
                else
                    logoUrl = AppSetting.Qiniu_Domain + playerInfo.headUrl;
            }
        }
        return logoUrl;
    }

    /**
     * Each holder's init inflates its layout with the factory's Context and binds views by id. The
     * fields stay null until init runs, and the casts require the layout's views to have the
     * declared classes.
     */
    private class DescriptorFactoryDynamic {
        public View view;
        public ImageView map_bubble_type;
        public CircularBeadImageView map_bubble_icon;
        public TextView map_bubble_count;

        void init() {
            view = View.inflate(activity, R.layout.include_map_marker_dynamic, null);
            map_bubble_type = (ImageView) view.findViewById(R.id.map_bubble_type);
            map_bubble_icon = (CircularBeadImageView) view.findViewById(R.id.map_bubble_icon);
            map_bubble_count = (TextView) view.findViewById(R.id.map_bubble_count);
        }
    }

    /**
     * Like the footprint holder, but the icon is a CircleImageView from the include_map_marker_img
     * layout.
     */
    private class DescriptorFactoryUser {
        public View view;
        public ImageView map_bubble_type;
        public CircleImageView map_bubble_icon;
        public TextView map_bubble_count;

        void init() {
            view = View.inflate(activity, R.layout.include_map_marker_img, null);
            map_bubble_type = (ImageView) view.findViewById(R.id.map_bubble_type);
            map_bubble_icon = (CircleImageView) view.findViewById(R.id.map_bubble_icon);
            map_bubble_count = (TextView) view.findViewById(R.id.map_bubble_count);
        }
    }

    /**
     * Holder for the fixed-drawable bubble; it binds only the type image and the count, with no
     * separate icon view.
     */
    private class DescriptorFactoryView {
        public View view;
        public ImageView map_bubble_type;
        public TextView map_bubble_count;

        void init() {
            view = View.inflate(activity, R.layout.include_map_marker_bitmap, null);
            map_bubble_type = (ImageView) view.findViewById(R.id.map_bubble_type);
            map_bubble_count = (TextView) view.findViewById(R.id.map_bubble_count);
        }
    }
}
