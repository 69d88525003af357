/*
 * Shows one scenic spot's detail page from a JSON spot passed in the intent extras: tag labels,
 * description, address, heat, logo and distance from the device. Below that it fills three lists
 * from background HTTP requests: recent community posts, nearby spots and in-spot guide locations.
 * SetData is the single entry point; it runs at the end of InitView after onCreate injects the
 * views, and again from onNewIntent. spotData is the shared state that every request, row and
 * click handler reads. Each request runs in an AsyncTask and rebuilds its container on the main
 * thread, where the inner helper classes bind inflated rows, and tapping a nearby row opens this
 * activity again with that spot's JSON.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.UtilTools;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionBase;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionItem;
import com.taldetra.ar.fancytrip.model.bean.Dynamic;
import com.taldetra.ar.fancytrip.model.bean.DynamicsRequest;
import com.taldetra.ar.fancytrip.model.bean.MarkerTypeName;
import com.taldetra.ar.fancytrip.model.bean.Publish;
import com.taldetra.ar.fancytrip.model.bean.ScenicSpot;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;
import com.taldetra.ar.fancytrip.view.widget.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class ScenicSpotDetailActivity extends BaseActivity {
    /**
     * Cap applied to every list on the page; the nearby request asks for 10 markers, but only the
     * first 8 of them are considered.
     */
    private static final int MAX_LIST_SIZE = 8;             // 列表最大显示的条目数

    @InjectView(R.id.spot_img_logo)
    private ImageView spot_img_logo;
    @InjectView(R.id.spot_txt_btn_location)
    private TextView spot_txt_btn_location;
    @InjectView(R.id.spot_txt_hot)
    private TextView spot_txt_hot;
    @InjectView(R.id.spot_txt_distance)
    private TextView spot_txt_distance;
    @InjectView(R.id.spot_nearby_spots_more_btn)
    private TextView spot_btn_nearby_more;
    @InjectView(R.id.spot_btn_chat)
    private ImageView spot_btn_chat;
    @InjectView(R.id.spot_btn_postcard)
    private ImageView spot_btn_postcard;
    @InjectView(R.id.spot_btn_stragety)
    private ImageView spot_btn_stragety;
    @InjectView(R.id.spot_btn_scenic)
    private ImageView spot_btn_scenic;
    @InjectView(R.id.spot_btn_route)
    private ImageView spot_btn_route;
    @InjectView(R.id.spot_txt_desc)
    private TextView txt_spot_desc;
    @InjectView(R.id.spot_nearby_spots_container)
    private LinearLayout spot_nearby_spots_container;
    @InjectView(R.id.spot_hot_post_container)
    private LinearLayout hot_post_listview;
    @InjectView(R.id.spot_inner_spots_container)
    private LinearLayout spot_inner_spots_container;
    @InjectView(R.id.spot_container_scroll)
    private ScrollView spot_container_scroll;
    @InjectView(R.id.market_type)
    private LinearLayout market_type;
    @InjectView(R.id.spot_hot_post_more_btn)
    private TextView spot_hot_post_more_btn;
    @InjectView(R.id.spot_hot_post_layer)
    private LinearLayout spot_hot_post_layer;
    @InjectView(R.id.spot_innter_spots_layer)
    private LinearLayout spot_innter_spots_layer;

    /**
     * Spot currently shown, parsed from the intent extras; when an intent has no extras bundle the
     * previous spot is kept. Every request URL and the community buttons read its id or
     * coordinates.
     */
    private ScenicSpot spotData;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that created
        // the activity; SetData then reuses the existing views, so it has to clear them itself.
        setIntent(intent);
        SetData(intent);
    }

    //设置界面信息
    public void SetData(Intent intent) {
        // Views are reused across intents, so the scroll position is reset and old tag views are
        // removed before the new spot is drawn; otherwise tags from the previous spot would pile
        // up.
        spot_container_scroll.scrollTo(0, 0);
        market_type.removeAllViews();
        //解析传递过来的数据
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String dataStr = bundle.getString(Constants.BundleKey.KEY_SPOT_DATA);
            Gson gson = new Gson();
            spotData = gson.fromJson(dataStr, ScenicSpot.class);
        }

        if (spotData != null) {
            // Each label id string is compared against every known marker type id rendered as a
            // string, and each match adds one tag view. Label "3" plus a marker type with id 3
            // yields one tag showing that type's name; a label with no matching type adds nothing.
            List<String> types = spotData.GetLabelTyps();
            List<MarkerTypeName.MarkerType> markerTypes = Controller.datasPool.markerTypeObj;

            for (int h = 0; h < types.size(); h++) {
                for (int k = 0; k < markerTypes.size(); k++) {
                    MarkerTypeName.MarkerType markerType = markerTypes.get(k);
                    if (types.get(h).equals(markerType.id + "")) {
                        LinearLayout tagView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.item_marker_type_text, null);
                        TextView text_marker_type = (TextView) tagView.findViewById(R.id.attr_1);
                        text_marker_type.setText(markerType.name);
                        market_type.addView(tagView);
                    }


                }
            }

            txt_spot_desc.setText(spotData.desc);
            setTitleName(spotData.name);
            spot_txt_btn_location.setText(spotData.address);
            spot_txt_hot.setText("热度" + spotData.hot);
            String logoUrl;
            // Only logos starting with "http:" are used as full URLs; any other value is treated
            // as a key and prefixed with AppSetting.Qiniu_Domain.
            if (spotData.logo.startsWith("http:")) {
                logoUrl = spotData.logo;
            } else {
                logoUrl = AppSetting.Qiniu_Domain + spotData.logo;
            }
            // Glide throws when a load starts for a destroyed activity; the catch only logs, so
            // the rest of the page still fills in.
            try {
                Glide.with(this)
                        .load(logoUrl)
                        .placeholder(R.drawable.glide_loading_pic)
                        .error(R.drawable.glide_failed_pic)
                        .into(spot_img_logo);
            } catch (Exception ex) {
                Log.e("Glide", "You cannot start a load for a destroyed activity");
            }

            LatLng selfLatlng = Controller.appLocation.getLatLng();
            // Straight-line distance in meters from the spot to the device, truncated to int.
            // Above 1000 it is shown in whole kilometers by integer division, so 2500 shows 2km
            // while exactly 1000 still shows 1000m.
            int distance = (int) AMapUtils.calculateLineDistance(new LatLng(spotData.lat, spotData.lng), selfLatlng);
            if (distance > 1000) {
                spot_txt_distance.setText("距离" + distance / 1000 + "km");
            } else {
                spot_txt_distance.setText("距离" + distance + "m");
            }
        }

        // 社区动态
        GetHotPostCardLst(MAX_LIST_SIZE);
        // Hiding both layers after the post request has started is still correct: onPostExecute
        // runs on this main thread only after SetData returns, and it makes a layer visible again
        // only when there are rows to show.
        spot_innter_spots_layer.setVisibility(View.GONE);
        spot_hot_post_layer.setVisibility(View.GONE);

        // 附近景点
        GetNearbySpotsLst();
        // 景区攻略

        GetInnerScenicsLst();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenic_detail, "", false);
        Injector.get(this).inject();
        // InitView must come after inject because it attaches listeners to the injected views and
        // then calls SetData, which writes to them.
        InitView();

    }

    private void InitView() {
        spot_btn_nearby_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        spot_btn_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        spot_btn_postcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCommunityActivity();

            }
        });

        spot_hot_post_more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCommunityActivity();

            }
        });

        spot_btn_stragety.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        spot_btn_scenic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        spot_btn_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // First load of the page, from the launching intent.
        SetData(getIntent());
    }

    //进入社区界面
    private void gotoCommunityActivity() {
        Bundle bundle = new Bundle();
        // Passes the current spot's id as the community id; spotData must be non-null when a
        // community button is pressed.
        bundle.putString("communityID", spotData.id + "");

        gotoActivity(CommunityActivity.class, bundle);

    }

    //进入动态详情
    public void GotoDynamicDetailActivity(Dynamic dynamic) {

        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        // Hands the post over as JSON; start type 0 is passed on to DynamicDetailActivity
        // unchanged.
        bundle.putString("dynamicDetail", gson.toJson(dynamic));
        bundle.putInt(Constants.BundleKey.Dynamic_Start_Type, 0);
        gotoActivity(DynamicDetailActivity.class, bundle);
    }

    //热门动态
    private void GetHotPostCardLst(final int limit) {
        // Without a spot there is no oid for the request, so no task starts and the post list
        // keeps whatever it held.
        if (spotData == null) return;

        new AsyncTask<Void, Void, Void>() {
            // Stays "" unless the request returns a body, in which case onPostExecute skips
            // parsing and leaves the container cleared.
            private String result = "";

            @Override
            protected Void doInBackground(Void... voids) {
                // Sends postid 0 and the given limit, with the spot id as oid.
                String url = HttpRequestUrl.Get_Community_Postcard_Lst_Url + "&postid=" + 0 + "&limit=" + limit + "&oid=" + spotData.id;
                result = HttpRequest.sendGet(url);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Cleared on every response so repeated SetData calls do not stack rows from
                // earlier responses.
                hot_post_listview.removeAllViews();
                if (!result.isEmpty()) {
                    Log.e("getDynamics", "json: " + result);
                    Gson gson = new Gson();
                    DynamicsRequest dynamicsRequest = gson.fromJson(result.trim(), DynamicsRequest.class);
                    // A missing result or null data leaves the section hidden with no message;
                    // only a non-null list reaches SetCommunityPostcardLstView.
                    if (dynamicsRequest != null && dynamicsRequest.data != null) {
                        SetCommunityPostcardLstView(dynamicsRequest.data);
                    }
                }
            }
        }.execute();
    }

    // 设置附近景点
    private void SetNearbySpotsLstView(List<RegionItem> spots) {
        if (spots != null) {
            // Considers min(size, 8) markers, and the current spot is skipped inside that window.
            // With 10 markers and the current spot at index 2, indexes 0 to 7 are read and 7 rows
            // are added.
            int len = MAX_LIST_SIZE;
            if (spots.size() < MAX_LIST_SIZE) {
                len = spots.size();
            }

            // 最多显示MAX_LIST_SIZE个景点, 跳过当前景点
            for (int i = 0; i < len; ++i) {
                RegionItem item = spots.get(i);
                if (item.contentId == spotData.id) {
                    continue;
                }

                Gson gson = new Gson();
                // Each marker carries its spot as JSON in extParams; a marker whose JSON parses to
                // null is dropped.
                ScenicSpot spot = gson.fromJson(item.extParams, ScenicSpot.class);
                if (spot != null) {
                    View view = LayoutInflater.from(this).inflate(R.layout.item_spot_detail_nearbyspot_layout, null);
                    // The SpotItem binds the row and its click handler on construction, and the
                    // object itself is not kept. The current spot is passed so that distances are
                    // measured from it.
                    SpotItem spotItem = new SpotItem(this, view, spot, spotData);
                    spot_nearby_spots_container.addView(view);
                }
            }
        }
    }

    // 附近景点
    private void GetNearbySpotsLst() {
        if (spotData == null) return;

        new AsyncTask<Void, Void, Void>() {
            private String result = "";

            @Override
            protected Void doInBackground(Void... voids) {
                // Requests up to 10 markers of type 3 around the current spot's coordinates.
                String url = HttpRequestUrl.MapGetMarker + "&lat=" + spotData.lat + "&lng=" + spotData.lng + "&size=10&type=3";
                result = HttpRequest.sendGet(url);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Cleared only when the response arrives, so the previous spot's rows stay visible
                // until then.
                spot_nearby_spots_container.removeAllViews();
                if (!result.isEmpty()) {
                    Gson gson = new Gson();
                    RegionBase regionData = gson.fromJson(result.trim(), RegionBase.class);
                    // The success flag must be true and data non-null before any row is built.
                    if (regionData != null && regionData.success && regionData.data != null) {
                        SetNearbySpotsLstView(regionData.data);
                    }
                }
            }
        }.execute();
    }

    // 刷新社区动态界面
    private void SetCommunityPostcardLstView(List<Dynamic> dynamics) {
        // len becomes the list size when it is 8 or less and otherwise stays 8; 12 posts show the
        // first 8, and 3 posts show 3.
        int len = MAX_LIST_SIZE;
        if (dynamics.size() > 0) {
            spot_hot_post_layer.setVisibility(View.VISIBLE);
            if (dynamics.size() <= MAX_LIST_SIZE) {
                len = dynamics.size();
            }
            for (int i = 0; i < len; ++i) {
                Dynamic post = dynamics.get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.item_spot_detail_postcard_layout, null);
                PostItem postItem = new PostItem(this, view, post);
                hot_post_listview.addView(view);
            }
        } else {
            // An empty list keeps the section hidden and shows a long toast instead.
            Toast.makeText(this, "暂无动态", Toast.LENGTH_LONG).show();
        }
    }

    // 设置景区攻略列表
    private void SetInnerScenicsLstView(List<RegionItem> items) {
        if (items != null) {
            // Same cap, min(size, 8); null entries inside that window are skipped, so fewer rows
            // may appear.
            int len = items.size() > MAX_LIST_SIZE ? MAX_LIST_SIZE : items.size();
            if (len > 0) {
                spot_innter_spots_layer.setVisibility(View.VISIBLE);

                for (int i = 0; i < len; ++i) {
                    RegionItem item = items.get(i);
                    if (item != null) {
                        View view = LayoutInflater.from(this).inflate(R.layout.item_spot_detail_strategy_layout, null);
                        StrategyItem strategyItem = new StrategyItem(this, view, item);
                        spot_inner_spots_container.addView(view);
                    }
                }
            }
        }
    }

    // 景区攻略
    private void GetInnerScenicsLst() {
        // Clears before the spotData check so a page with no spot does not keep the previous
        // spot's guide rows.
        spot_inner_spots_container.removeAllViews();
        if (spotData == null) return;

        new AsyncTask<Void, Void, Void>() {
            private String result = "";

            @Override
            protected Void doInBackground(Void... voids) {
                // The spot id is appended directly to this URL constant, with no parameter name
                // added.
                String url = HttpRequestUrl.Get_Spot_Inner_Locations_Lst_Url + spotData.id;
                result = HttpRequest.sendGet(url);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Cleared again at response time so that when two requests overlap, each response
                // replaces the rows rather than appending to them.
                spot_inner_spots_container.removeAllViews();
                if (!result.isEmpty()) {
                    Gson gson = new Gson();
                    RegionBase regionData = gson.fromJson(result.trim(), RegionBase.class);
                    if (regionData != null && regionData.success && regionData.data != null) {
                        SetInnerScenicsLstView(regionData.data);
                    }
                }
            }
        }.execute();
    }

    //景区本地玩法数据
    private class StrategyItem {
        private RegionItem regionItem;
        @InjectView(R.id.spot_detail_strategy_img)
        private ImageView img_bg;
        @InjectView(R.id.spot_detail_strategy_name)
        private TextView txt_name;

        public StrategyItem(ScenicSpotDetailActivity ctx, View view, RegionItem regionItem) {
            // Binds the annotated fields from the row view; this must run before OnInit, which
            // writes to them.
            Injector.get().injectCtlHelper(this, view);
            OnInit(regionItem);
        }

        private void OnInit(RegionItem item) {
            regionItem = item;
            if (regionItem != null) {
                UtilTools.SetImage(ScenicSpotDetailActivity.this, regionItem.logo, img_bg, R.drawable.glide_failed_pic);
                txt_name.setText(regionItem.name);
            }
        }
    }

    //动态卡片数据
    private class PostItem {
        private ScenicSpotDetailActivity act;
        private Dynamic item;
        @InjectView(R.id.spot_detail_post_headic)
        public CircleImageView img_headIcon;            // 头像
        @InjectView(R.id.spot_detail_post_photo)
        public ImageView img_photo;
        @InjectView(R.id.spot_detail_post_stamp)
        public TextView txt_timeStamp;

        public PostItem(ScenicSpotDetailActivity ctx, View view, Dynamic post) {
            act = ctx;
            Injector.get().injectCtlHelper(this, view);
            OnInit(post);
        }

        private void OnInit(Dynamic dynamic) {
            item = dynamic;
            // The listener reads item at tap time and opens the detail page only for a non-null
            // post.
            img_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item != null) {
                        act.GotoDynamicDetailActivity(item);
                    }
                }
            });

            if (item != null) {
                // Drops the last five characters of the id's decimal text: an id of 1234567890
                // gives "12345", which is passed to UtilTools.TimeStr2Str together with the
                // current Unix time in seconds.
                String time = (dynamic.id + "").substring(0, (dynamic.id + "").length() - 5);
                // Kept as the label if the conversion throws.
                String time_str = "刚刚";
                try {
                    time_str = UtilTools.TimeStr2Str((int) (System.currentTimeMillis() / 1000), time);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                txt_timeStamp.setText(time_str);
                UtilTools.SetImage(ScenicSpotDetailActivity.this, item.headurl, img_headIcon, R.drawable.default_head_icon);

                // 解码
                try {
                    // Decoding writes back into the same Dynamic object that item refers to, so a
                    // later tap passes the decoded content to the detail page. If the charset is
                    // rejected, the raw content stays.
                    dynamic.content = URLDecoder.decode(dynamic.content.trim(), "UTF-8");
                    Log.e("解码", "Update: " + dynamic.content);
                } catch (UnsupportedEncodingException e) {
                    Log.e("转码", "Update: " + e.getMessage());
                }

                Gson gson = new Gson();
                // The decoded content is itself JSON for a Publish; the photo is set only when it
                // has a url, and otherwise the view keeps its layout image.
                Publish publish = gson.fromJson(dynamic.content.trim(), Publish.class);
                if (publish != null && publish.url != null) {
                    UtilTools.SetImage(ScenicSpotDetailActivity.this, publish.url, img_photo, R.drawable.glide_failed_pic);
                }
            }
        }
    }

    // 附近景点
    private class SpotItem {
        private ScenicSpot spot;
        @InjectView(R.id.spot_detail_nearbyspot_name)
        private TextView txt_spot_name;
        @InjectView(R.id.spot_detail_nearbyspot_distance)
        private TextView txt_dis;
        @InjectView(R.id.spot_detail_nearbyspot_img)
        private ImageView img_spot;

        public SpotItem(ScenicSpotDetailActivity ctx, View view, ScenicSpot spot, ScenicSpot orgSpot) {
            Injector.get().injectCtlHelper(this, view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SpotItem.this.spot != null) {

                        Bundle bundle = new Bundle();
                        Gson gson = new Gson();
                        // Uses the same extras key that SetData reads, so the opened page shows
                        // this row's spot.
                        bundle.putString(Constants.BundleKey.KEY_SPOT_DATA, gson.toJson(SpotItem.this.spot));
                        gotoActivity(ScenicSpotDetailActivity.class, bundle);
                    }
                }
            });
            // The distance origin is the spot on this page, not the device location used in the
            // header.
            OnInit(spot, new LatLng(orgSpot.lat, orgSpot.lng));
        }

        public void OnInit(ScenicSpot spot, LatLng latlng) {
            this.spot = spot;
            if (this.spot != null) {
                txt_spot_name.setText(spot.name);
                UtilTools.SetImage(ScenicSpotDetailActivity.this, spot.logo, img_spot, R.drawable.glide_failed_pic);

                // Same formatting as the header: 1500 m shows 1km, and 999 m shows 999m.
                int distance = (int) AMapUtils.calculateLineDistance(new LatLng(spot.lat, spot.lng), latlng);
                if (distance > 1000) {
                    txt_dis.setText("距离" + distance / 1000 + "km");
                } else {
                    txt_dis.setText("距离" + distance + "m");
                }
            }
        }
    }
}
