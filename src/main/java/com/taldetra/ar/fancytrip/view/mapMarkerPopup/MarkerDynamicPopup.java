/*
 * Map popup for one posted item. It parses the first cluster item's JSON, fills the injected
 * views, and offers a route to the cluster's centre or opens the detail screen. Construction
 * inflates the layout and applies the window settings. setPopData then replaces the shown data and
 * can be called again for each marker, because it overwrites dynamic and publish before refreshing
 * the views.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.MarkerRegion.Cluster;
import com.taldetra.ar.fancytrip.model.bean.Dynamic;
import com.taldetra.ar.fancytrip.model.bean.Publish;
import com.taldetra.ar.fancytrip.view.activity.DynamicDetailActivity;
import com.taldetra.ar.fancytrip.view.dialog.PopupDialogUtils;
import com.taldetra.ar.fancytrip.view.dialog.PopupMapMarker;
import com.taldetra.ar.fancytrip.view.utils.TextUtils;
import com.taldetra.ar.fancytrip.view.utils.TimeUtils;
import com.taldetra.ar.fancytrip.view.utils.WindowManagerUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

public class MarkerDynamicPopup extends PopupWindow implements View.OnClickListener {
    private View mPopView;
    private int heightPopupWindow = 0;
    private Cluster cluster;
    private Activity context;

    @InjectView(R.id.popup_dynamic_logo)
    private ImageView popup_dynamic_logo;
    @InjectView(R.id.popup_dynamic_title)
    private TextView popup_dynamic_title;
    @InjectView(R.id.popup_dynamic_context)
    private TextView popup_dynamic_context;
    @InjectView(R.id.popup_dynamic_audio)
    private ImageView popup_dynamic_audio;
    @InjectView(R.id.popup_dynamic_hots)
    private TextView popup_dynamic_hots;
    @InjectView(R.id.popup_dynamic_time)
    private TextView popup_dynamic_time;
    @InjectView(R.id.popup_dynamic_go_here)
    private TextView popup_dynamic_go_here;
    @InjectView(R.id.popup_dynamic_details)
    private TextView popup_dynamic_details;
    public Dynamic dynamic;
    public Publish publish;


    /**
     * The window settings are applied here so the popup can be shown before any data arrives;
     * setPopData applies them again.
     */
    public MarkerDynamicPopup(Activity context) {
        super(context);
        this.context = context;
        init(context);
        setPopupWindow(heightPopupWindow);
    }

    /**
     * A null cluster is ignored. Otherwise the cluster must hold at least one item, because get(0)
     * runs unguarded. Only that first item's extParams is read, even if the cluster holds more.
     */
    public void setPopData(Cluster cluster) {
        if (cluster != null) {
            this.cluster = cluster;
            setPopupWindow(heightPopupWindow);
            dynamic = new Gson().fromJson(cluster.getClusterItems().get(0).extParams, Dynamic.class);
            try {
                // The content is URL-decoded before it is parsed as a second JSON object. If
                // content is null, trim throws; the general catch only logs it, and the views are
                // still refreshed.
                dynamic.content = URLDecoder.decode(dynamic.content.trim(), "UTF-8");
                publish = new Gson().fromJson(dynamic.content, Publish.class);
            } catch (UnsupportedEncodingException e) {
                Log.e("转码", "Update: " + e.getMessage());
            } catch (Exception e) {
                Log.e("解析", "Update: " + e.getMessage());
            }
            setViewData();
        }

    }

    /**
     * Injection must run before the listeners are set, because it fills the view fields used
     * below. getHeight is read before the view has been laid out, so it yields 0 here.
     */
    private void init(Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.popup_marker_dynamic, null);
        Injector.get().injectCtlHelper(this, mPopView);
        heightPopupWindow = mPopView.getHeight();
        popup_dynamic_audio.setOnClickListener(this);
        popup_dynamic_go_here.setOnClickListener(this);
        popup_dynamic_details.setOnClickListener(this);
    }

    public void setViewData() {
        // Nothing is drawn unless both JSON layers were parsed.
        if (publish != null && dynamic != null) {
            if (publish.url != null) {
                // url holds comma-separated links, and only the first one is loaded, with a query
                // string appended. For example, "a.jpg,b.jpg" loads
                // "a.jpg?imageView2/1/w/200/h/200".
                List<String> list = Arrays.asList(publish.url.split(","));
                Glide
                        .with(context)
                        .load(list.get(0) + "?imageView2/1/w/200/h/200")
                        .placeholder(R.drawable.glide_loading_pic)
                        .error(R.drawable.glide_failed_pic)
                        .into(popup_dynamic_logo);
            }
            if (publish.address != null) {
                popup_dynamic_title.setText(publish.address);
            }
            if (publish.text != null) {
                popup_dynamic_context.setText(publish.text);
            }
            if (publish.audioUrl != null) {
                popup_dynamic_audio.setVisibility(View.VISIBLE);
            } else {
                popup_dynamic_audio.setVisibility(View.GONE);
            }

            // The popularity score is the sum of three counters. For example, share 3, praise 5
            // and comment 2 give "热度：10", with the "10" coloured.
            long hots = dynamic.share + dynamic.praise + dynamic.comment;
            TextUtils.TextChangeColor(popup_dynamic_hots, "热度：" + hots, "" + hots, context, R.color.fancy_trip_marker_strategy_hots);
            // The id's digits, minus its last five, are parsed as yyyyMMddHHmmss. For a 19-digit
            // id the first 14 digits are the timestamp. The result is divided by 1000 before it is
            // formatted, and an id of fewer than five digits makes substring throw.
            long date = TimeUtils.getTimeStamp(("" + dynamic.id).substring(0, ("" + dynamic.id).length() - 5), "yyyyMMddHHmmss");
            popup_dynamic_time.setText(TimeUtils.getStrTime("" + date / 1000, "yyyy-MM-dd HH:mm"));
        }

    }

    private void setPopupWindow(int dipSize) {
        Log.e("窗口", "setPopupWindow: " + dipSize);
        setContentView(mPopView);
        DisplayMetrics dm = WindowManagerUtils.setViewHeightByWindowManager(context);
        // The width is the screen width minus 100 pixels, leaving a margin at the sides.
        setWidth(dm.widthPixels - 100);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        // A background drawable is set along with outside touchable, so that a touch outside the
        // window can dismiss it; being non-focusable leaves the map underneath usable.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /**
     * This adds 0.5 so the cast rounds to the nearest pixel: 320 dp at density 2.0 gives 640.5,
     * which casts to 640.
     */
    public int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (0.5F + dpValue * scale);
    }

    public void setOnItemClickListener(PopupMapMarker.OnItemClickListener listener) {
        mListener = listener;
    }

    private PopupMapMarker.OnItemClickListener mListener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_dynamic_go_here:
                if(cluster !=null){
                    // This acts only after setPopData has stored a cluster, and it opens the
                    // map-choice dialog at the cluster's centre.
                    PopupDialogUtils.showStartMapDialog(context, context.getWindowManager(), new LatLng(cluster.getCenterLatLng().latitude,cluster.getCenterLatLng().longitude));

                }
                break;
            //详细
            case R.id.popup_dynamic_details:
                goToDynamic();
                break;
        }
    }

    private void goToDynamic() {
        Bundle bundle = new Bundle();
        // The detail screen receives the already-decoded object as JSON under "dynamicDetail",
        // with start type 0.
        bundle.putString("dynamicDetail", new Gson().toJson(dynamic));
        bundle.putInt(Constants.BundleKey.Dynamic_Start_Type,0);
        AppController.GetAppController().GotoActivity(context, DynamicDetailActivity.class, bundle);
    }

    public interface OnItemClickListener {
        public void setOnItemClick(View view);
    }
}
