/*
 * Shows a map popup for one scenic-spot marker and sends its buttons on to other screens. The
 * constructor inflates the layout, binds the annotated views through the injector and sets up the
 * window. setPopData then takes the first item of a clicked cluster, parses its extParams JSON
 * into a ScenicSpot, and fills the views from both objects. onClick reads the same cluster and
 * RegionItem fields, so it acts on whatever setPopData stored last, and the marker-type list
 * shared through Controller.datasPool supplies the names of the label tags.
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
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.MarkerRegion.Cluster;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionItem;
import com.taldetra.ar.fancytrip.model.bean.MapStrategy;
import com.taldetra.ar.fancytrip.model.bean.MarkerTypeName;
import com.taldetra.ar.fancytrip.model.bean.ScenicSpot;
import com.taldetra.ar.fancytrip.view.activity.CommunityActivity;
import com.taldetra.ar.fancytrip.view.activity.StrategyDetailActivity;
import com.taldetra.ar.fancytrip.view.activity.WebViewActivity;
import com.taldetra.ar.fancytrip.view.dialog.PopupDialogUtils;
import com.taldetra.ar.fancytrip.view.utils.WindowManagerUtils;

import java.util.ArrayList;
import java.util.List;

public class MarkerScenicSpotPopup extends MarkerBasePopup implements View.OnClickListener {
    private View mPopView;
    private int heightPopupWindow = 0;
    @InjectView(R.id.popup_scenic_spot_logo)
    private ImageView popup_scenic_spot_logo;
    @InjectView(R.id.popup_scenic_spot_baike)
    private TextView popup_scenic_spot_baike;
    @InjectView(R.id.popup_scenic_spot_community)
    private TextView popup_scenic_spot_community;
    @InjectView(R.id.popup_scenic_spot_strategy)
    private TextView popup_scenic_spot_strategy;
    @InjectView(R.id.popup_scenic_spot_audio)
    private ImageView popup_scenic_spot_audio;
    @InjectView(R.id.scenic_spot_marker_type)
    private LinearLayout scenic_spot_marker_type;
    @InjectView(R.id.popup_scenic_spot_name)
    private TextView popup_scenic_spot_name;
    @InjectView(R.id.scenic_spot_star)
    private RatingBar scenic_spot_star;
    @InjectView(R.id.popup_scenic_spot_context)
    private TextView popup_scenic_spot_context;
    @InjectView(R.id.popup_scenic_spot_go_here)
    private TextView popup_scenic_spot_go_here;
    @InjectView(R.id.popup_scenic_spot_distance)
    private TextView popup_scenic_spot_distance;
    /**
     * Parsed again from the item's extParams on each setPopData; supplies the rating, logo, label
     * ids, name, description and strategy id.
     */
    private ScenicSpot scenicSpot;
    /**
     * Replaced in the constructor by the shared marker-type list; label ids from labelDescs are
     * looked up here by id.
     */
    private List<MarkerTypeName.MarkerType> markerTypeList = new ArrayList<>();

    /**
     * State left by the last setPopData: the clicked cluster, the user position used for the
     * distance, and the cluster's first item.
     */
    private Cluster cluster;
    private LatLng latLng;
    private RegionItem regionItem;

    private Activity context;

    /**
     * init must run before setPopupWindow, because setPopupWindow installs mPopView as the window
     * content. The marker-type list is read once here, so a popup built while the shared list is
     * null shows no label tags.
     */
    public MarkerScenicSpotPopup(Activity context) {

        this.context = context;
        init(context);
        setPopupWindow(heightPopupWindow);
        markerTypeList = Controller.datasPool.markerTypeObj;
    }

    /**
     * Does nothing when cluster is null. A null latLng keeps the position from the previous call,
     * so the distance is measured from the last known point. Only the first cluster item is shown.
     * If parsing its extParams or filling the views throws, the exception is logged and the views
     * keep what they already show.
     */
    public void setPopData(Cluster cluster, LatLng latLng) {
        if (cluster != null) {
            this.cluster = cluster;
            setPopupWindow(heightPopupWindow);
            if (latLng != null) {
                this.latLng = latLng;
            }
            if (cluster.getClusterItems() != null) {
                regionItem = cluster.getClusterItems().get(0);
                if (regionItem != null && regionItem.extParams != null) {
                    try {
                        scenicSpot = new Gson().fromJson(regionItem.extParams, ScenicSpot.class);
                        setsScenicSpotMarkerData();
                    } catch (Exception e) {
                        Log.e("Exception", "setPopData: " + e.getMessage());
                    }
                }
            }
        }
    }

    private void init(Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.popup_marker_scenic_spot, null);
        Injector.get().injectCtlHelper(this, mPopView);
        // Read right after inflating, before any layout pass, while a view's height is still 0.
        heightPopupWindow = mPopView.getHeight();

        popup_scenic_spot_go_here.setOnClickListener(this);
        popup_scenic_spot_strategy.setOnClickListener(this);
        popup_scenic_spot_baike.setOnClickListener(this);
        popup_scenic_spot_community.setOnClickListener(this);
        popup_scenic_spot_audio.setOnClickListener(this);
    }

    private void setsScenicSpotMarkerData() {
        // Each button shows only when its id is non-zero: the article button needs articleId, the
        // community button oid, and the strategy button contentId. onClick makes the same
        // articleId and oid checks before navigating.
        if (regionItem != null && regionItem.articleId != 0) {
            popup_scenic_spot_baike.setVisibility(View.VISIBLE);
        } else {
            popup_scenic_spot_baike.setVisibility(View.GONE);
        }
        if (regionItem != null && regionItem.oid != 0) {
            popup_scenic_spot_community.setVisibility(View.VISIBLE);
        } else {
            popup_scenic_spot_community.setVisibility(View.GONE);
        }
        if (regionItem != null && regionItem.contentId != 0) {
            popup_scenic_spot_strategy.setVisibility(View.VISIBLE);
        } else {
            popup_scenic_spot_strategy.setVisibility(View.GONE);
        }
        if (regionItem != null && regionItem.articleId != 0) {
            popup_scenic_spot_baike.setVisibility(View.VISIBLE);
        } else {
            popup_scenic_spot_baike.setVisibility(View.GONE);
        }
        if (scenicSpot != null) {
            // The stored star value is halved for the bar, so star 7 shows 3.5 stars.
            scenic_spot_star.setRating((float) scenicSpot.star * 1.0f / 2.0f);
            if (scenicSpot.logo != null) {
                String logoUrl;
                // Only a logo beginning with "http:" is loaded as given; any other value is
                // appended to AppSetting.Qiniu_Domain. Glide shows the loading image until it
                // finishes and the failure image on error, and a null logo shows the failure image
                // at once.
                if (scenicSpot.logo.startsWith("http:")) {
                    logoUrl = scenicSpot.logo;
                } else {
                    logoUrl = AppSetting.Qiniu_Domain + scenicSpot.logo;
                }
                Glide.with(context).load(logoUrl).placeholder(R.drawable.glide_loading_pic).error(R.drawable.glide_failed_pic)
                        .into(popup_scenic_spot_logo);
            } else {
                popup_scenic_spot_logo.setImageResource(R.drawable.glide_failed_pic);
            }
            // Old tags are cleared first so a reused popup does not pile up tags from earlier
            // markers.
            scenic_spot_marker_type.removeAllViews();
            if (markerTypeList != null && markerTypeList.size() > 0 && scenicSpot.labelDescs != null) {
                // labelDescs is a comma-separated list of marker-type ids, and each trimmed entry
                // is compared with the id as text. For "3, 5" the tags for types 3 and 5 are added
                // in that order. Entries with no matching type add nothing, and every matching
                // type adds its own tag.
                String[] stringList = scenicSpot.labelDescs.trim().split(",");
                for (String s : stringList) {
                    for (MarkerTypeName.MarkerType markerType : markerTypeList) {
                        if (markerType != null && s.trim().equals("" + markerType.id)) {
                            LinearLayout linearLayout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.item_marker_type_text, null);
                            TextView textView = (TextView) linearLayout.findViewById(R.id.attr_1);
                            textView.setText(markerType.name);
                            scenic_spot_marker_type.addView(linearLayout);
                        }
                    }
                }
            }
            // The audio button appears only when the item has a non-empty mp3 value.
            if (regionItem.mp3 != null && regionItem.mp3.length() > 0) {
                popup_scenic_spot_audio.setVisibility(View.VISIBLE);
            } else {
                popup_scenic_spot_audio.setVisibility(View.GONE);
            }
            // This runs after the contentId check above and replaces its result, so for a parsed
            // ScenicSpot the strategy button depends on strategyId alone.
            if (scenicSpot.strategyId != 0) {
                popup_scenic_spot_strategy.setVisibility(View.VISIBLE);
            } else {
                popup_scenic_spot_strategy.setVisibility(View.GONE);
            }
            if (scenicSpot.name != null) {
                popup_scenic_spot_name.setText(scenicSpot.name);
            }
            if (scenicSpot.desc != null) {
                popup_scenic_spot_context.setText(scenicSpot.desc);
            }
            // The distance from the user to the cluster center is cut to whole metres. Above 1000
            // it is shown in whole kilometres by integer division, so 2600 m reads as 2 KM while
            // exactly 1000 m stays in metres. When either point is missing, the earlier text
            // remains.
            if (cluster.getCenterLatLng() != null && latLng != null) {
                LatLng endLatLng = new LatLng(cluster.getCenterLatLng().latitude, cluster.getCenterLatLng().longitude);
                int distance = (int) AMapUtils.calculateLineDistance(latLng, endLatLng);
                if (distance > 1000) {
                    popup_scenic_spot_distance.setText("距" + distance / 1000 + "KM");
                } else {
                    popup_scenic_spot_distance.setText("距" + distance + "米");
                }
            }
        }
    }

    /**
     * Reapplied on every setPopData. The width is the screen width minus 100 pixels, the height
     * follows the content, and the window takes no focus. The transparent background together with
     * outside-touchable lets a tap outside the popup close it.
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


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation: 10 dp at density 1.5 gives
     * 15.5, then 15.
     */
    public int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        // Each case first checks that setPopData has stored the data it needs, so taps before any
        // data is set do nothing. The navigation cases close the popup after starting the next
        // screen; the audio and go-here cases leave it open.
        switch (v.getId()) {
            case R.id.popup_scenic_spot_audio:
                if (regionItem != null) {
                    playAudio(regionItem);
                }
                break;
            case R.id.popup_scenic_spot_go_here:
                // The cluster center is handed to the map dialog as the destination.
                if (cluster != null)
                    PopupDialogUtils.showStartMapDialog(context, context.getWindowManager(),
                            new LatLng(cluster.getCenterLatLng().latitude, cluster.getCenterLatLng().longitude));
                break;
            case R.id.popup_scenic_spot_strategy:
                if (regionItem != null && regionItem.extParams != null) {
                    // The strategy id is read again from extParams as a MapStrategy, not from the
                    // bound ScenicSpot. The popup closes even when no id is found, and extParams
                    // that do not parse count as no id, as in setPopData.
                    MapStrategy mapStrategy = null;
                    try {
                        mapStrategy = new Gson().fromJson(regionItem.extParams, MapStrategy.class);
                    } catch (Exception e) {
                        Log.e("Exception", "onClick: " + e.getMessage());
                    }
                    if (mapStrategy != null && mapStrategy.strategyId != 0) {
                        startStrategy(mapStrategy.strategyId);
                    }
                    dismiss();
                }
                break;
            case R.id.popup_scenic_spot_baike:
                if (regionItem != null && regionItem.articleId != 0) {
                    // The page URL is Http_Baike_Url followed by articleId, so articleId 42 ends
                    // the URL with 42. The item's logo, name and description go along in the
                    // bundle, and the id also goes as a string under KEY_ARTICLE_ID.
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
            case R.id.popup_scenic_spot_community:
                if (regionItem != null && regionItem.oid != 0) {
                    startCommunity(regionItem.oid);
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both start helpers send the id as a decimal string in a Bundle and open the screen through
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


    /**
     * Callback type that receives the clicked view.
     */
    public interface OnItemClickListener {
        void setOnItemClick(View v);
    }

}
