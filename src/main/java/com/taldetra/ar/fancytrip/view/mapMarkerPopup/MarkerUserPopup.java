/*
 * Shows a player's card in a popup for a tapped map marker cluster. setPopData takes the cluster's
 * first item and parses its extParams JSON into a PlayerInfo. setUserData then fills the avatar,
 * level, name, signature and follow button from that PlayerInfo. Tapping follow either opens
 * LoginActivity or sends a doFollowPlayer request with the signed-in user id and the shown player
 * id. Exec handles doFollowPlayer messages by flipping the button text and follow flag, writing
 * the player back into the item and asking the map to refresh. Exec and the follow button rely on
 * setPopData having run first, since they use the stored cluster, regionItem and playerInfo.
 */
package com.taldetra.ar.fancytrip.view.mapMarkerPopup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.model.MarkerRegion.Cluster;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionItem;
import com.taldetra.ar.fancytrip.model.bean.FollowPlayerAgent;
import com.taldetra.ar.fancytrip.model.bean.PlayerInfo;
import com.taldetra.ar.fancytrip.view.activity.LoginActivity;
import com.taldetra.ar.fancytrip.view.dialog.PopupDialogUtils;
import com.taldetra.ar.fancytrip.view.utils.WindowManagerUtils;

import java.util.Map;

/**
 * 玩家信息弹窗
 */
public class MarkerUserPopup extends PopupWindow implements View.OnClickListener, MessageDispatch.IMessageHandler<Constants.EventMsg> {

    /**
     * Inflated once in init and set again as the content view each time setPopupWindow applies the
     * window settings.
     */
    private View mPopView;
    private Activity context;

    @InjectView(R.id.popup_user_logo)
    private ImageView popup_user_logo;
    @InjectView(R.id.popup_user_level)
    private TextView popup_user_level;
    @InjectView(R.id.popup_user_count)
    private TextView popup_user_count;
    @InjectView(R.id.popup_user_dynamic)
    private TextView popup_user_dynamic;
    @InjectView(R.id.popup_user_name)
    private TextView popup_user_name;
    @InjectView(R.id.popup_user_context)
    private TextView popup_user_context;
    @InjectView(R.id.popup_user_follow)
    private Button popup_user_follow;

    @InjectView(R.id.popup_go_user)
    private TextView popup_go_user;


    /**
     * Stored by setPopData; the go-to button and the updateClickMarker message both use it.
     */
    private Cluster cluster;
    /**
     * First item of the cluster; Exec writes the updated player JSON back into its extParams.
     */
    private RegionItem regionItem;

    private PlayerInfo playerInfo;


    /**
     * Read from the view right after inflation; setPopupWindow only logs it, and the window height
     * itself is WRAP_CONTENT.
     */
    private int heightPopupWindow = 0;//集合弹窗高度 (px)

    /**
     * Registers this instance for doFollowPlayer messages once, at construction, until destroy.
     * init must inflate and inject mPopView before setPopupWindow, because setPopupWindow uses it
     * as the content view.
     */
    public MarkerUserPopup(Activity context) {
        super(context);
        this.context = context;
        AppController.GetAppController().GetMsgDispatcher().
                registerMsgHandler(Constants.EventMsg.doFollowPlayer, this);

        init(context);
        setPopupWindow(heightPopupWindow);
    }

    @Override
    public void Exec(Constants.EventMsg msg, Object param) {
        if(msg== Constants.EventMsg.doFollowPlayer){
            // The text of param.toString() is parsed as FollowPlayerAgent JSON.
            FollowPlayerAgent followPlayerAgent = new Gson().fromJson(param.toString(),FollowPlayerAgent.class);

            if(followPlayerAgent != null && followPlayerAgent.success){
                if(followPlayerAgent.data != null){
                    // Status "1" leaves the player unfollowed, so the button reads 关注; any other
                    // status marks the player followed.
                    if(followPlayerAgent.data.status.equals("1")){
                        popup_user_follow.setText("关注");
                        playerInfo.follow = false;
                        // Re-serialising playerInfo keeps extParams in step, so the next
                        // setPopData on this item shows the new follow state.
                        regionItem.extParams = new Gson().toJson(playerInfo);
                    }else{
                        popup_user_follow.setText("取消关注");
                        playerInfo.follow = true;
                        regionItem.extParams = new Gson().toJson(playerInfo);
                    }
                }

                //刷新弹窗数据、刷新地图数据，不刷新地图
                Controller.appmapService.updateLabel(regionItem,1,regionItem.id);
                AppController.GetAppController().GetMsgDispatcher().DispathMessage(Constants.EventMsg.updateClickMarker,cluster);

            }
        }

    }
    

    /**
     * Leaves the dispatcher; the owner calls it when it lets the popup go.
     */
    public void destroy() {
        AppController.GetAppController().GetMsgDispatcher().unregisterHandler(this);
    }

    public void setPopData(Cluster cluster) {
        // A null cluster leaves the popup showing its previous contents.
        if(cluster == null) return;

        this.cluster = cluster;
        // The window settings are reapplied on every call, not only at construction.
        setPopupWindow(heightPopupWindow);

        if(cluster.getClusterItems() != null){
            // Only the first cluster item is shown. With a null item list the method returns after
            // storing the cluster, keeping regionItem and playerInfo from the previous call.
            regionItem = cluster.getClusterItems().get(0);
        }else{
            return;
        }

        if(regionItem != null && regionItem.extParams != null){
            Log.e("用户信息", "setPopData: "+ regionItem.extParams );

            playerInfo = new Gson().fromJson(regionItem.extParams,PlayerInfo.class);
            setUserData();

        }
    }

    public void setUserData(){
        // Reset first so that a null playerInfo shows 关注 rather than the previous player's state.
        popup_user_follow.setText("关注");

        if(playerInfo != null){
            if(playerInfo.headUrl != null){
                String logoUrl;
                // A headUrl starting with "http:" is used as is; anything else is treated as a
                // path, e.g. "a/1.png" becomes Qiniu_Domain + "a/1.png".
                if(playerInfo.headUrl.startsWith("http:")){
                    logoUrl = playerInfo.headUrl;
                }else{
                    logoUrl = AppSetting.Qiniu_Domain + playerInfo.headUrl;
                }
                Glide.with(context)
                        .load(logoUrl)
                        .placeholder(R.drawable.glide_loading_pic)
                        .error(R.drawable.glide_failed_pic)
                        .into(popup_user_logo);
            }

            popup_user_level.setText("Lv"+playerInfo.level);
            // The post count is fixed text and is not read from playerInfo.
            popup_user_count.setText("发帖：0");

            if(playerInfo.nickName != null){
                popup_user_name.setText(playerInfo.nickName);
            }
            // A null or empty signature falls back to the NO_SIGNITURE constant.
            if(playerInfo.signature != null && !playerInfo.signature.isEmpty()){
                popup_user_context.setText(playerInfo.signature);
            }else{
                popup_user_context.setText(Constants.ViewTextConfig.NO_SIGNITURE);
            }


            popup_user_follow.setText(playerInfo.follow?"取消关注":"关注");
        }
    }


    private void init(Context context) {
        mPopView = LayoutInflater.from(context).inflate(R.layout.popup_marker_user,
                null);
        // Fills the @InjectView fields from mPopView; the listener calls below use those fields,
        // so injection must come first.
        Injector.get().injectCtlHelper(this,mPopView);

        //PopUpWindow尺寸
        heightPopupWindow = mPopView.getHeight();


            //go to 目标点
            popup_go_user.setOnClickListener(this);
            popup_user_dynamic.setOnClickListener(this);
            popup_user_follow.setOnClickListener(this);


    }


    private void setPopupWindow(int height_popup) {
        Log.e("窗口", "setPopupWindow: "+height_popup );

        this.setContentView(mPopView); // 设置View
        DisplayMetrics dm = WindowManagerUtils.setViewHeightByWindowManager(context); // 返回屏幕的宽、高
        // Width is the screen width minus 100 px, e.g. a 1080 px wide screen gives 980 px.
        this.setWidth(dm.widthPixels - 100);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(false); // 不可聚焦
        this.setAnimationStyle(R.style.mypopwindow_anim_style); // 设置动画
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置背景透明
        this.setOutsideTouchable(true); // 设置点击外部弹框消失
    }

    /**
     * Rounds to the nearest pixel for positive values: 10 dp at density 2.75 gives 27.5 + 0.5 =
     * 28.0, cast to 28.
     */
    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.popup_user_follow:
                DoFollowPlayer();
                break;
            case R.id.popup_go_user:
                // Opens the map dialog aimed at the cluster centre; before setPopData has stored a
                // cluster the tap does nothing.
                if(cluster != null){
                    PopupDialogUtils.showStartMapDialog(context,
                            context.getWindowManager(),
                            new LatLng(cluster.getCenterLatLng().latitude,cluster.getCenterLatLng().longitude)
                    );
                }
                break;
        }
    }




    /**
     * 点击Item事件
     */
    public interface OnItemClickListener {
        public void setOnItemClick(View view);
    }

    private void doFollowPlayer(String uid, String pid){
        Map<String, Object> mapParam = RequestAction.doFollowPlayer.requestContent.getParameters();
        // playerid gets the signed-in user and followid the shown player, both put before the
        // request is sent.
        mapParam.put("playerid",uid);
        mapParam.put("followid",pid);

        AppController.GetAppController().getRequest().sendGetRequest(RequestAction.doFollowPlayer);
    }

    //关注/取消关注玩家，未登录时跳转登录
    private void DoFollowPlayer(){
        if(playerInfo != null){
            // A signed-out user is sent to LoginActivity and no request goes out; a null
            // playerInfo does nothing at all.
            if(!Controller.appUser.IsLogin()){
                AppController.GetAppController().GotoActivity(context, LoginActivity.class, null);
            }else{
                // Both ids are turned into text by concatenating them with an empty string.
                doFollowPlayer(""+Controller.appUser.GetUserId(),""+playerInfo.id);
            }
        }
    }
}
