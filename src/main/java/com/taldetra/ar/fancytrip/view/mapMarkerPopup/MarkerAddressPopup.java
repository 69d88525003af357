/*
 * Shows a map popup for a facility marker. It takes the first item of a marker cluster and parses
 * that item's JSON extra parameters into an AddressType. From these it fills in the logo, name,
 * rating, description, category label and the distance from a supplied position. The constructor
 * inflates the layout and sets up the window once. setPopData is then called for each marker to
 * refresh the contents, and the fields keep the last cluster, item and position between calls.
 * Button clicks hand the cluster centre to a navigation dialog, open an article page, or start
 * audio through the base popup.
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
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.MarkerRegion.AddressType;
import com.taldetra.ar.fancytrip.model.MarkerRegion.Cluster;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionItem;
import com.taldetra.ar.fancytrip.model.bean.LabelParamInfo;
import com.taldetra.ar.fancytrip.view.activity.WebViewActivity;
import com.taldetra.ar.fancytrip.view.dialog.PopupDialogUtils;
import com.taldetra.ar.fancytrip.view.utils.WindowManagerUtils;

public class MarkerAddressPopup extends MarkerBasePopup implements View.OnClickListener{
    private View  mPopView;
    private Activity context;
    private Cluster cluster;
    private RegionItem regionItem;
    private AddressType addressType;
    private LabelParamInfo paramInfo;

    @InjectView(R.id.popup_address_logo)
    private ImageView      popup_address_logo;
    @InjectView(R.id.popup_address_name)
    private TextView       popup_address_name;
    @InjectView(R.id.popup_address_distance)
    private TextView       popup_address_distance;
    @InjectView(R.id.popup_address_hots)
    private RatingBar      popup_address_hots;
    @InjectView(R.id.popup_address_type)
    private TextView       popup_address_type;
    @InjectView(R.id.popup_address_context)
    private TextView       popup_address_context;
    @InjectView(R.id.popup_address_audio)
    private ImageView      popup_address_audio;
    @InjectView(R.id.popup_address_baike)
    private TextView       popup_address_baike;
    @InjectView(R.id.popup_address_go_here)
    private TextView       popup_address_go_here;

    /**
     * Last non-null position passed to setPopData. Distances are measured from it, so it persists
     * when a later call passes null.
     */
    private LatLng           latLng;
    private int              heightPopupWindow=0;

    public interface OnItemClickListener{
        void setOnItemClick(View child);
    }

    /**
     * context is stored before init and setPopupWindow because setPopupWindow reads it for the
     * screen size. init must run first so that mPopView exists before it becomes the content view.
     */
    public MarkerAddressPopup(Activity context) {
        this.context=context;
        init(context);
        setPopupWindow(heightPopupWindow);
    }

    /**
     * Only the cluster's first item is shown. A null cluster returns after only the window setup
     * and position update, which leaves the previous marker's contents on screen; an item without
     * extParams keeps the old views in the same way.
     */
    public void setPopData(Cluster cluster, LatLng latLng) {
        setPopupWindow(heightPopupWindow);
        if(latLng!=null){
            this.latLng=latLng;
        }
        if(cluster==null)return;
        this.cluster=cluster;
        if(cluster.getClusterItems()!=null&&cluster.getClusterItems().size()>0) {
            regionItem = cluster.getClusterItems().get(0);
            if(regionItem!=null&&regionItem.extParams!=null){
                // If parsing throws, the error is logged, addressType keeps the earlier marker's
                // value, and no view is changed.
                try{
                    addressType = new Gson().fromJson(regionItem.extParams, AddressType.class);
                    setAddressMarkerData();
                }catch (Exception e){
                    Log.e("Exception", "setPopData: "+e.getMessage());
                }
            }
        }
    }

    private void init(Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.popup_marker_address, null);
        Injector.get().injectCtlHelper(this,mPopView);
        heightPopupWindow=mPopView.getHeight();
        popup_address_go_here.setOnClickListener(this);
        popup_address_baike.setOnClickListener(this);
        popup_address_audio.setOnClickListener(this);
    }

    /**
     * Does nothing until a parse has set addressType. A null logo shows the failure image directly
     * instead of loading through Glide.
     */
    public void setAddressMarkerData() {
        if (addressType != null) {
            if(addressType.logo!=null){
                Glide.with(context).load(addressType.logo)
                        .placeholder(R.drawable.glide_loading_pic).error(R.drawable.glide_failed_pic)
                        .into(popup_address_logo);
            }else{
                popup_address_logo.setImageResource(R.drawable.glide_failed_pic);
            }
            if (regionItem.name != null)popup_address_name.setText(regionItem.name);
            popup_address_hots.setRating((float) addressType.rating);
            if (regionItem.desc!= null)popup_address_context.setText(regionItem.desc);
            if(regionItem!=null){
                // These visibility checks match the ones in onClick: a non-zero article id, and a
                // non-empty mp3 string.
                if(regionItem.articleId!=0){
                    popup_address_baike.setVisibility(View.VISIBLE);
                }else {
                    popup_address_baike.setVisibility(View.GONE);
                }
                if(regionItem.mp3!=null&&regionItem.mp3.length()>0){
                    popup_address_audio.setVisibility(View.VISIBLE);
                }else {
                    popup_address_audio.setVisibility(View.GONE);
                }
            }
            // Kinds 1 to 6 each set a fixed category label; any other kind leaves the previous
            // marker's text in place.
            switch (addressType.kind){
                case 1:
                    popup_address_type.setText("停车场");
                    break;
                case 2:
                    popup_address_type.setText("美食");
                    break;
                case 3:
                    popup_address_type.setText("卫生间");
                    break;
                case 4:
                    popup_address_type.setText("休息厅");
                    break;
                case 5:
                    popup_address_type.setText("出口");
                    break;
                case 6:
                    popup_address_type.setText("其他");
                    break;
            }
            // Straight-line distance in metres between the stored position and the cluster centre,
            // truncated to int. Above 1000 it is shown in whole kilometres by integer division, so
            // 2500 gives 2 and 1999 gives 1; exactly 1000 or less stays in metres. If either point
            // is missing, the old text remains.
            if(cluster.getCenterLatLng()!=null&&latLng!=null){
                int distance= (int) AMapUtils.calculateLineDistance(latLng,new LatLng(cluster.getCenterLatLng().latitude,cluster.getCenterLatLng().longitude));
                if(distance>1000){
                    popup_address_distance.setText("距"+distance/1000+"KM");
                }else {
                    popup_address_distance.setText("距"+distance+"米");
                }
            }
        }
    }
    /**
     * Width is the screen width from WindowManagerUtils minus 100 pixels, height wraps the
     * content, and the popup takes no focus. A transparent background combined with outside touch
     * lets a tap outside close it.
     */
    private void setPopupWindow(int dipSize) {
        Log.e("窗口", "setPopupWindow: "+ dipSize );
        setContentView(mPopView);// 设置View
        DisplayMetrics display = WindowManagerUtils.setViewHeightByWindowManager(context);
        setWidth(display.widthPixels-100);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setAnimationStyle(R.style.mypopwindow_anim_style);// 设置弹出窗体的动画效果
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 透明背景
        setOutsideTouchable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.popup_address_go_here:
                // Passes the cluster centre, not the item's own point, to
                // PopupDialogUtils.showStartMapDialog; the popup stays open.
                if(cluster!=null)PopupDialogUtils.showStartMapDialog(context,context.getWindowManager(),new LatLng(cluster.getCenterLatLng().latitude,cluster.getCenterLatLng().longitude));
                break;
            case R.id.popup_address_baike:
                if(regionItem!=null&&regionItem.articleId!=0){
                    // The article URL is the base address with the numeric id appended. The bundle
                    // also carries the item's logo, name and description, and the id as a string;
                    // the popup closes after the launch.
                    String url= HttpRequestUrl.Http_Baike_Url+regionItem.articleId;
                    Bundle bundle_p=new Bundle();
                    bundle_p.putString("web_title","百科详情");
                    bundle_p.putString("web_url",url);
                    bundle_p.putString("logo",regionItem.logo);
                    bundle_p.putString("name",regionItem.name);
                    bundle_p.putString("desc",regionItem.desc);
                    bundle_p.putString(Constants.BundleKey.KEY_ARTICLE_ID,""+regionItem.articleId);
                    AppController.GetAppController().GotoActivity(context,WebViewActivity.class,bundle_p);
                    dismiss();
                }
                break;
            case R.id.popup_address_audio:
                if(regionItem!=null)playAudio(regionItem);
                break;
        }
    }
}
