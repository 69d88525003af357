/*
 * Shows a map popup for one travel-strategy marker and sends its buttons on to the community,
 * strategy detail, article web page, map navigation and audio playback. Construction inflates and
 * binds the layout and sets up the window. setPopData stores the user position and the clicked
 * cluster, takes the cluster's first item, and parses that item's extParams as a Strategy before
 * filling the views. Most shown values come from the RegionItem itself, while the parsed Strategy
 * supplies only the rating and the label ids, and onClick works on the state left by the last
 * setPopData.
 */
package com.taldetra.ar.fancytrip.view.mapMarkerPopup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.MarkerRegion.Cluster;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionItem;
import com.taldetra.ar.fancytrip.model.bean.MarkerTypeName;
import com.taldetra.ar.fancytrip.model.bean.Strategy;
import com.taldetra.ar.fancytrip.view.activity.CommunityActivity;
import com.taldetra.ar.fancytrip.view.activity.StrategyDetailActivity;
import com.taldetra.ar.fancytrip.view.activity.WebViewActivity;
import com.taldetra.ar.fancytrip.view.dialog.PopupDialogUtils;
import com.taldetra.ar.fancytrip.view.utils.WindowManagerUtils;

import java.util.ArrayList;
import java.util.List;

public class MarkerStrategyPopup extends MarkerBasePopup implements View.OnClickListener {
    private View mPopView;
    @InjectView(R.id.popup_strategy_logo)
    private ImageView popup_strategy_logo;
    @InjectView(R.id.popup_strategy_community)
    private TextView popup_strategy_community;
    @InjectView(R.id.popup_strategy)
    private TextView popup_strategy;
    @InjectView(R.id.popup_strategy_share)
    private TextView popup_strategy_share;
    @InjectView(R.id.popup_strategy_audio)
    private ImageView popup_strategy_audio;
    @InjectView(R.id.popup_strategy_type)
    private LinearLayout popup_strategy_type;
    @InjectView(R.id.popup_strategy_name)
    private TextView popup_strategy_name;
    @InjectView(R.id.popup_strategy_hots)
    private RatingBar popup_strategy_hots;
    @InjectView(R.id.popup_strategy_context)
    private TextView popup_strategy_context;
    @InjectView(R.id.popup_strategy_go_here)
    private TextView popup_strategy_go_here;
    @InjectView(R.id.popup_strategy_distance)
    private TextView popup_strategy_distance;
    private int heightPopupWindow = 0;
    private RegionItem regionItem;
    private Cluster cluster;
    private LatLng latLng;
    private Activity context;
    private Strategy strategy;
    /**
     * Replaced in the constructor by the shared marker-type list, which gives the names for label
     * ids.
     */
    private List<MarkerTypeName.MarkerType> markerTypeList = new ArrayList<>();

    /**
     * init must come before setPopupWindow, which installs mPopView as the content. The shared
     * list is read once here, so a popup built while it is null shows no tags.
     */
    public MarkerStrategyPopup(Activity context) {
        this.context = context;
        init(context);
        setPopupWindow(heightPopupWindow);
        markerTypeList = Controller.datasPool.markerTypeObj;
    }

    /**
     * The window is set up again, and a non-null latLng stored, even when cluster is null; a null
     * latLng keeps the previous position. An empty item list is skipped; otherwise only the first
     * item is shown. A parse or fill failure is logged, and the views keep their earlier content.
     */
    public void setPopData(Cluster cluster, LatLng latLng) {
        setPopupWindow(heightPopupWindow);

        if (latLng != null) {
            this.latLng = latLng;
        }
        if (cluster != null) {
            this.cluster = cluster;
            if (cluster.getClusterItems() != null && cluster.getClusterItems().size() > 0) {
                regionItem = cluster.getClusterItems().get(0);
                if (regionItem != null && regionItem.extParams != null) {
                    try {
                        strategy = new Gson().fromJson(regionItem.extParams, Strategy.class);
                        setsStrategyMarkerData();
                    } catch (Exception e) {
                        Log.e("Exception", "setPopData: " + e.getMessage());
                    }

                }
            }
        }
    }


    private void init(Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.popup_marker_strategy, null);
        Injector.get().injectCtlHelper(this, mPopView);

        // Read before any layout pass, while a view's height is still 0.
        heightPopupWindow = mPopView.getHeight();
        popup_strategy_go_here.setOnClickListener(this);
        popup_strategy_community.setOnClickListener(this);
        popup_strategy_share.setOnClickListener(this);
        popup_strategy.setOnClickListener(this);
        popup_strategy_audio.setOnClickListener(this);
    }

    public void setsStrategyMarkerData() {
        // Nothing is updated unless both the parsed Strategy and the item exist.
        if (strategy != null && regionItem != null) {
            // The logo is loaded exactly as stored, with no domain prefix. Glide shows the loading
            // image meanwhile and the failure image on error, and a null logo shows the failure
            // image.
            if (regionItem.logo != null) {
                Glide.with(context).load(regionItem.logo).placeholder(R.drawable.glide_loading_pic).error(R.drawable.glide_failed_pic)
                        .into(popup_strategy_logo);
            } else {
                popup_strategy_logo.setImageResource(R.drawable.glide_failed_pic);
            }
            // The community button needs a non-zero oid and the strategy button a non-zero
            // contentId, the same checks onClick makes before navigating.
            if (regionItem != null && regionItem.oid != 0) {
                popup_strategy_community.setVisibility(View.VISIBLE);
            } else {
                popup_strategy_community.setVisibility(View.GONE);
            }
            if (regionItem != null && regionItem.contentId != 0) {
                popup_strategy.setVisibility(View.VISIBLE);
            } else {
                popup_strategy.setVisibility(View.GONE);
            }
            // Halved for the bar, so star 9 shows 4.5 stars.
            popup_strategy_hots.setRating(strategy.star * 1.0f / 2.0f);
            // Cleared first so tags from a previous marker do not remain.
            popup_strategy_type.removeAllViews();
            if (markerTypeList != null && markerTypeList.size() > 0 && strategy.labelDescs != null) {
                // Each comma-separated entry, trimmed, is matched against the marker-type ids as
                // text: "2,7" adds the tags of types 2 and 7, and an unknown id adds none.
                String[] stringList = strategy.labelDescs.trim().split(",");
                for (String s : stringList) {
                    for (MarkerTypeName.MarkerType markerType : markerTypeList) {
                        if (markerType != null && s.trim().equals("" + markerType.id)) {
                            LinearLayout linearLayout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.item_marker_type_text, null);
                            TextView textView = (TextView) linearLayout.findViewById(R.id.attr_1);
                            textView.setText(markerType.name);
                            popup_strategy_type.addView(linearLayout);
                        }
                    }
                }
            }

            // The audio button shows only for a non-empty mp3 value.
            if (regionItem.mp3 != null && regionItem.mp3.length() > 0) {
                popup_strategy_audio.setVisibility(View.VISIBLE);
            } else {
                popup_strategy_audio.setVisibility(View.GONE);
            }
            // Name and description come from the item, not the Strategy; a null value keeps the
            // previous text.
            if (regionItem.name != null) {
                popup_strategy_name.setText(regionItem.name);
            }
            if (regionItem.desc != null) {
                popup_strategy_context.setText(regionItem.desc);
            }
            // The straight-line distance to the cluster center is cut to whole metres, and values
            // above 1000 are shown in whole kilometres: 1500 m reads as 1 KM and 800 m stays in
            // metres. Without both points, the earlier text remains.
            if (cluster.getCenterLatLng() != null && latLng != null) {
                LatLng endLatLng = new LatLng(cluster.getCenterLatLng().latitude, cluster.getCenterLatLng().longitude);
                int distance = (int) AMapUtils.calculateLineDistance(latLng, endLatLng);
                if (distance > 1000) {
                    popup_strategy_distance.setText("距" + distance / 1000 + "KM");
                } else {
                    popup_strategy_distance.setText("距" + distance + "米");
                }
            }

        }
    }

    /**
     * Reapplied on each setPopData: the width is the screen width minus 100 pixels, the height
     * wraps the content, and the window takes no focus. A transparent background with
     * outside-touchable lets a tap outside close it.
     */
    private void setPopupWindow(final int dipSize) {
        Log.e("窗口", "setPopupWindow: " + dipSize);
        this.setContentView(mPopView);
        DisplayMetrics dm = WindowManagerUtils.setViewHeightByWindowManager(context);
        this.setWidth(dm.widthPixels - 100);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(false);
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);
    }


    @Override
    public void onClick(View v) {
        // Each case acts only once setPopData has stored the data it needs. The navigation cases
        // dismiss the popup after starting the next screen, while audio and go-here leave it open.
        switch (v.getId()) {
            case R.id.popup_strategy_audio:
                if (regionItem != null) {
                    playAudio(regionItem);
                }
                break;
            case R.id.popup_strategy_go_here: {
                if (cluster != null)
                    PopupDialogUtils.showStartMapDialog(context, context.getWindowManager(),
                            new LatLng(cluster.getCenterLatLng().latitude, cluster.getCenterLatLng().longitude));
            }
            break;
            case R.id.popup_strategy_community:
                if (regionItem != null && regionItem.oid != 0) {
                    startCommunity(regionItem.oid);
                    dismiss();
                }
                break;
            case R.id.popup_strategy:
                if (regionItem != null && regionItem.contentId != 0) {
                    // Opens strategy detail with the item's contentId, not an id taken from the
                    // parsed Strategy.
                    startStrategy(regionItem.contentId);
                    dismiss();
                }
                break;
            case R.id.popup_strategy_share:
                // The share button opens the article web page built from Http_Baike_Url plus
                // articleId, with the item's logo, name and description in the bundle; with
                // articleId 0 the tap does nothing.
                if (regionItem != null && regionItem.articleId != 0) {
                    String url = HttpRequestUrl.Http_Baike_Url + regionItem.articleId;
                    Bundle bundle = new Bundle();
                    bundle.putString("web_title", "景区详情");
                    bundle.putString("web_url", url);
                    bundle.putString("logo", regionItem.logo);
                    bundle.putString("name", regionItem.name);
                    bundle.putString("desc", regionItem.desc);
                    bundle.putString(Constants.BundleKey.KEY_ARTICLE_ID, "" + regionItem.articleId);
                    AppController.GetAppController().GotoActivity(context, WebViewActivity.class, bundle);
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both helpers send the id as a decimal string in a Bundle and open the screen through
     * AppController.
     */
    private void startCommunity(long communityID) {
        Bundle bundle = new Bundle();
        bundle.putString("communityID", "" + communityID);
        AppController.GetAppController().GotoActivity(context, CommunityActivity.class, bundle);
    }

    private void startStrategy(long StrategyID) {
        Bundle bundle = new Bundle();
        bundle.putString("StrategyID", "" + StrategyID);
        AppController.GetAppController().GotoActivity(context, StrategyDetailActivity.class, bundle);
    }

    public interface OnItemClickListener {
        void setOnItemClick(View v);
    }
}
