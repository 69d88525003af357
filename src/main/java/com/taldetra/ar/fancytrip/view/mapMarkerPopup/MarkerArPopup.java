/*
 * Shows a map popup for an AR marker and tracks whether its AR content can run now or must be
 * downloaded first. setPopData takes the first cluster item and parses its extParams JSON into a
 * StrategyAr. It then fills in the logo, title, rating, description and type tags, and passes the
 * strategy id to brandsPool. Both AR buttons start hidden. Exec receives resource list events for
 * the popup's whole life and shows the run button when nothing remains to download, or the
 * download button otherwise. A download goes through the resource download manager with a progress
 * dialog and then swaps the buttons. Other clicks open the article, community or Unity AR screens.
 */
package com.taldetra.ar.fancytrip.view.mapMarkerPopup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.UnityActivity;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.model.MarkerRegion.Cluster;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionItem;
import com.taldetra.ar.fancytrip.model.bean.DuplicationResourceListInfo;
import com.taldetra.ar.fancytrip.model.bean.LabelParamInfo;
import com.taldetra.ar.fancytrip.model.bean.MarkerTypeName;
import com.taldetra.ar.fancytrip.model.bean.StrategyAr;
import com.taldetra.ar.fancytrip.model.bean.UnityData;
import com.taldetra.ar.fancytrip.resource.ResDownloadTask;
import com.taldetra.ar.fancytrip.resource.ResNodeInfo;
import com.taldetra.ar.fancytrip.resource.UIResTaskHandler;
import com.taldetra.ar.fancytrip.view.activity.CommunityActivity;
import com.taldetra.ar.fancytrip.view.activity.WebViewActivity;
import com.taldetra.ar.fancytrip.view.dialog.FancytripLoadingDialog;
import com.taldetra.ar.fancytrip.view.dialog.PopupMapMarker;
import com.taldetra.ar.fancytrip.view.utils.WindowManagerUtils;

import java.util.ArrayList;
import java.util.List;

public class MarkerArPopup extends MarkerBasePopup implements View.OnClickListener, MessageDispatch.IMessageHandler<Constants.EventMsg> {
    private View  mPopView;
    private Activity context;
    private Cluster cluster;
    /**
     * Replaced in the constructor by the marker type list held in Controller.datasPool;
     * setStrategyArData looks up each label id here.
     */
    private List<MarkerTypeName.MarkerType> markerTypeList=new ArrayList<>();
    private RegionItem regionItem;
    private StrategyAr strategyAr;
    private LabelParamInfo paramInfo;
    /**
     * Resources still missing for the current strategy, as set by Exec. It is handed as is to the
     * download manager and set to null once a download completes.
     */
    private List<ResNodeInfo> downLoadLst;
    /**
     * Created on the first download click and set to null two seconds after a download completes,
     * so the next download builds a fresh one.
     */
    private FancytripLoadingDialog loadingDialog;
    /**
     * A Handler made with no looper argument posts to the thread that built the popup; it is used
     * to delay closing the loading dialog.
     */
    private Handler handler;

    @InjectView(R.id.popup_ar_logo)
    private ImageView      popup_ar_logo;//logo
    @InjectView(R.id.popup_ar_title)
    private TextView       popup_ar_title;//标题
    @InjectView(R.id.popup_ar_hots)
    private RatingBar      popup_ar_hots;//热度
    @InjectView(R.id.popup_strategy_ar_type)
    private LinearLayout   popup_strategy_ar_type;//类型标签
    @InjectView(R.id.popup_ar_context)
    private TextView       popup_ar_context;//简介
    @InjectView(R.id.popup_ar_audio)
    private ImageView      popup_ar_audio;
    @InjectView(R.id.popup_ar_baike)
    private TextView       popup_ar_baike;
    @InjectView(R.id.popup_ar_community)
    private TextView       popup_ar_community;
    @InjectView(R.id.popup_ar_download)
    private TextView       popup_ar_download;
    @InjectView(R.id.popup_ar_this_ar)
    private TextView       popup_ar_this_ar;

    private int              heightPopupWindow=0;
    private PopupMapMarker.OnItemClickListener mListener;

    public interface OnItemClickListener{
        void setOnItemClick(View child);
    }

    /**
     * context must be set before setPopupWindow reads it for the screen size, and init must
     * inflate mPopView before it becomes the content view.
     */
    public MarkerArPopup(Activity context) {
        this.context=context;
        init(context);
        handler=new Handler();
        setPopupWindow(heightPopupWindow);
        markerTypeList = Controller.datasPool.markerTypeObj;
        // Registered for the whole life of the popup, until destroy, so replies for any marker
        // reach Exec; Exec filters them by id.
        AppController.GetAppController().GetMsgDispatcher().registerMsgHandler(Constants.EventMsg.eArResourceListEvent, this);
    }

    /**
     * The cluster is stored even when null. A null cluster or null first item returns early and
     * leaves the previous contents. An exception from parsing or from setStrategyArData is logged
     * and also skips the brandsPool call.
     */
    public void setPopData(Cluster cluster) {
        this.cluster=cluster;
        setPopupWindow(heightPopupWindow);
        if(cluster==null||cluster.getClusterItems().get(0)==null)return;
        regionItem=cluster.getClusterItems().get(0);
        if(regionItem!=null&&regionItem.extParams!=null){
            try{
                strategyAr=new Gson().fromJson(regionItem.extParams,StrategyAr.class);
                setStrategyArData();
                // Exec only acts on resource list events whose dupId equals this id, so events for
                // an earlier marker are ignored.
                if(strategyAr!=null)Controller.brandsPool.GetDupTargetForMapAr(strategyAr.id);
            }catch (Exception e){
                Log.e("Exception", "setPopData: "+e.getMessage());
            }
        }
    }

    private void init(Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.popup_marker_ar, null);
        Injector.get().injectCtlHelper(this,mPopView);
        heightPopupWindow=mPopView.getHeight();
        popup_ar_download.setOnClickListener(this);
        popup_ar_baike.setOnClickListener(this);
        popup_ar_this_ar.setOnClickListener(this);
        popup_ar_this_ar.setVisibility(View.GONE);
        popup_ar_download.setVisibility(View.GONE);
        popup_ar_community.setOnClickListener(this);
        popup_ar_audio.setOnClickListener(this);
    }

    /**
     * Runs the base handler first. Nothing more happens when command or param is null, or before
     * any StrategyAr has been parsed; the resource list param is cast to
     * DuplicationResourceListInfo.
     */
    @Override
    public void Exec(Constants.EventMsg command, Object param) {
        super.Exec(command, param);
        if(command==null||param==null||strategyAr==null)
            return;

        if(command==Constants.EventMsg.eArResourceListEvent)
        {
            DuplicationResourceListInfo dinfo = (DuplicationResourceListInfo) param;
            if(dinfo.dupId==strategyAr.id) {
                downLoadLst = dinfo.GetDownLoadResources();
                // A null or empty list means nothing remains to fetch, so the run button is shown.
                // Otherwise the download button is shown and each pending resource id is printed.
                if (downLoadLst == null || downLoadLst.size() == 0) {
                    popup_ar_this_ar.setVisibility(View.VISIBLE);
                    popup_ar_download.setVisibility(View.GONE);
                } else {
                    //show download button
                    popup_ar_this_ar.setVisibility(View.GONE);
                    popup_ar_download.setVisibility(View.VISIBLE);
                    for (int i = 0; i < downLoadLst.size(); i++) {
                        System.out.println("MarkerArPopup.downLoad lst----item----:" + downLoadLst.get(i).resId);
                    }
                }
            }
        }
    }
    /**
     * Hides both AR buttons first so a previous marker's state never shows; only Exec makes one of
     * them visible again.
     */
    public void setStrategyArData() {
        popup_ar_this_ar.setVisibility(View.GONE);
        popup_ar_download.setVisibility(View.GONE);
        if (regionItem != null) {
            Glide.with(context).load(regionItem.logo)
                    .placeholder(R.drawable.glide_loading_pic).error(R.drawable.glide_failed_pic)
                    .into(popup_ar_logo);
            if (regionItem.name != null)popup_ar_title.setText(regionItem.name);
            // star is halved for the rating bar, so 7 gives 3.5.
            if(strategyAr!= null) popup_ar_hots.setRating(strategyAr.star*1.0f / 2);
            if (regionItem.desc!= null)popup_ar_context.setText(regionItem.desc);
            if (regionItem.mp3 == null|| regionItem.mp3.length()==0) {
                popup_ar_audio.setVisibility(View.GONE);
            }else{
                popup_ar_audio.setVisibility(View.VISIBLE);
            }
            if(regionItem.articleId!= 0){
                popup_ar_baike.setVisibility(View.VISIBLE);
            }else {
                popup_ar_baike.setVisibility(View.GONE);
            }
            if(regionItem.param != null) {
                // The community button appears only when param parses to a non-null
                // LabelParamInfo. A parse exception propagates to setPopData's catch, and
                // paramInfo keeps the parsed value for onClick.
                paramInfo = new Gson().fromJson(regionItem.param, LabelParamInfo.class);
                if(paramInfo!=null){
                    popup_ar_community.setVisibility(View.VISIBLE);
                }else {
                    popup_ar_community.setVisibility(View.GONE);
                }
            } else {
                popup_ar_community.setVisibility(View.GONE);
            }
            // Tags are rebuilt from scratch so repeated calls do not stack views.
            popup_strategy_ar_type.removeAllViews();
            if(markerTypeList!=null&&markerTypeList.size()>0&&strategyAr.labelDescs != null){
                // labelDescs holds comma-separated marker type ids
                String[] stringList= strategyAr.labelDescs.trim().split(",");
                // Each trimmed token is compared with the decimal string of every type id. Tags
                // therefore follow labelDescs order, a repeated token adds its tag again, and an
                // unmatched token adds nothing. For example, "3, 5" yields "3" and "5" and adds
                // the names of types 3 and 5.
                for (String str:stringList){
                    for (MarkerTypeName.MarkerType markerType : markerTypeList) {
                        if (markerType!=null&&str.trim().equals(""+markerType.id)) {
                            LinearLayout linearLayout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.item_marker_type_text, null);
                            TextView textView = (TextView) linearLayout.findViewById(R.id.attr_1);
                            textView.setText(markerType.name);
                            popup_strategy_ar_type.addView(linearLayout);
                        }
                    }
                }
            }
        }
    }
    /**
     * Width is the screen width minus 100 pixels, height wraps the content, and the popup takes no
     * focus. A transparent background with outside touch lets a tap outside close it.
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

    /**
     * Multiplies by display density and adds 0.5 so the int cast rounds to nearest; 10 dp at
     * density 2.75 gives 27.5 + 0.5 = 28.
     */
    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    public void setOnItemClickListener(PopupMapMarker.OnItemClickListener listener){
        mListener=listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.popup_ar_community:
                // Only a non-zero org_id from the parsed param opens the community screen, after
                // which the popup closes.
                if(paramInfo!=null&&paramInfo.org_id!=0){
                    startCommunity(paramInfo.org_id);
                    dismiss();
                }
                break;
            case R.id.popup_ar_audio:
                if(regionItem!=null)playAudio(regionItem);
                break;
            case R.id.popup_ar_this_ar:
                // Starts the Unity screen in mode "1" with JSON UnityData holding this strategy's
                // id as a string and the id list from brandsPool.
                Bundle bundle = new Bundle();
                bundle.putString(Constants.BundleKey.KEY_UNITY_MODE,"1");
                Gson gson = new Gson();
                UnityData ar= new UnityData();
                ar.Id = ""+strategyAr.id;
                ar.ids = Controller.brandsPool.getUnityIdList();
                String str = gson.toJson(ar);
                bundle.putString(Constants.BundleKey.KEY_DUPICATION_INFO_DATA, str);
                AppController.GetAppController().GotoActivity(context, UnityActivity.class, bundle);
                // When UnityActivity reports it has started, the same JSON is also dispatched as
                // eSetDupInfoEvent alongside the launch request.
                if(UnityActivity.IsStarted())AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.eSetDupInfoEvent, str);
                dismiss();
                break;
            case R.id.popup_ar_download:

                // Created lazily and reused until a completed download clears it.
                if(loadingDialog == null){
                    loadingDialog = new FancytripLoadingDialog(context, R.style.dialog_bottom_full);
                }
                loadingDialog.show();
                // Downloads the list Exec stored. The listener logs each file, forwards byte
                // counts to the dialog, and on completion clears the list.
                AppController.GetAppController().GetResDownloadMgr().StartDownloadResource(downLoadLst,new UIResTaskHandler.UIResTaskListener() {

                    @Override
                    public void dloadFileComplete(ResNodeInfo node,boolean succeeded) {
                        System.out.println("MarkerArPopup.downLoad one resource:"+node.resId+"___"+node.localName);
                    }

                    @Override
                    public void dloadProcess(long downloaded,long totalSize) {
                        loadingDialog.setProgress_loading(downloaded, totalSize);
                    }

                    @Override
                    public void dloadComplete(ResDownloadTask task) {
                        System.out.println("MarkerArPopup.downLoad all resource completed:");
                        downLoadLst=null;
                        // After one second the run button appears and the download button hides.
                        // Meanwhile the dialog shows success and is dismissed and dropped two
                        // seconds later.
                        popup_ar_this_ar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popup_ar_this_ar.setVisibility(View.VISIBLE);
                            }
                        }, 1000);
                        popup_ar_download.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popup_ar_download.setVisibility(View.GONE);
                            }
                        }, 1000);
                        loadingDialog.setProgressSuccess();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("dloadProcess", "postDelayed: " );
                                loadingDialog.dismiss();
                                loadingDialog=null;
                            }
                        },2000);
                    }
                });

                break;
            case R.id.popup_ar_baike:
                if(regionItem!=null&&regionItem.articleId!=0){
                    // The id is appended to the base URL and also passed as a string, along with
                    // the item's logo, name and description; the popup closes after the launch.
                    String url= HttpRequestUrl.Http_Baike_Url+regionItem.articleId;
                    Bundle bundle_p=new Bundle();
                    bundle_p.putString("web_title","景区详情");
                    bundle_p.putString("web_url",url);
                    bundle_p.putString("logo",regionItem.logo);
                    bundle_p.putString("name",regionItem.name);
                    bundle_p.putString("desc",regionItem.desc);
                    bundle_p.putString(Constants.BundleKey.KEY_ARTICLE_ID,""+regionItem.articleId);
                    AppController.GetAppController().GotoActivity(context,WebViewActivity.class,bundle_p);
                    dismiss();
                }
                break;
        }
    }


    /**
     * Opens CommunityActivity with the id converted to a string under the "communityID" key.
     */
    private void startCommunity(long communityID) {

        Bundle bundle =new Bundle();
        bundle.putString("communityID",""+communityID );
        AppController.GetAppController().GotoActivity(context, CommunityActivity.class,bundle);
    }

}
