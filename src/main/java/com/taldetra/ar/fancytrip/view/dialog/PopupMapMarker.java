/*
 * Shows a full-width popup for one map marker cluster and routes taps on its buttons. The
 * constructor inflates the layout once and applies the window settings. setPopDta then stores the
 * cluster, applies the window settings again, and chooses which button group and text group are
 * visible, and whether the "more" link shows, from the cluster's type. Button handlers read the
 * stored cluster, so setPopDta must run before the buttons are tapped. The "more" link opens a
 * strategy detail screen through the app controller, and any click whose id has no case of its own
 * goes to an optional listener.
 */
package com.taldetra.ar.fancytrip.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.model.MarkerRegion.Cluster;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionType;
import com.taldetra.ar.fancytrip.view.activity.CommunityActivity;
import com.taldetra.ar.fancytrip.view.activity.StrategyDetailActivity;

/**
 * 点标记Popup
 */
public class PopupMapMarker extends PopupWindow implements View.OnClickListener {
    /**
     * Kept as an Activity rather than a plain Context because onClick needs getWindowManager and
     * startActivity.
     */
    private Activity context;
    /**
     * Inflated once in init; every child view below is looked up inside it, and setPopupWindow
     * sets it as the content view on each call.
     */
    private View mPopView;

    private Button btn_go_here, btn_go_community, btn_find_him, btn_user_marker;


    private TextView popup_layout_type_title, content_text, start_marker_more;
    private ImageView map_marker_logo;

    private LinearLayout group_btn_scenic_spot, group_btn_foot_mark, group_btn_strategy_ar, group_btn_map_user;

    private LinearLayout group_text_scenic_spot, group_text_address, group_text_strategy, group_text_strategy_ar, group_text_map_user;

    private RelativeLayout group_text_foot_mark;

    /**
     * Set by setPopDta and null before that; onClick and startMarkerMore read it without a null
     * check.
     */
    private Cluster cluster;

    public PopupMapMarker(Activity context) {
        super(context);
        this.context = context;
        // init must come first, because setPopupWindow sets mPopView as the content view and
        // mPopView is null until init inflates it.
        init(context);
        setPopupWindow();
    }

    public void setPopDta(Cluster cluster) {
        // The cluster is stored before the views change, so any later tap uses the cluster being
        // shown.
        this.cluster = cluster;
        setPopupWindow();
        updateViewData(cluster);
    }

    private void init(Context context) {

        mPopView = LayoutInflater.from(context).inflate(R.layout.map_popup_marker, null);

        map_marker_logo = (ImageView) mPopView.findViewById(R.id.map_marker_logo);
        popup_layout_type_title = (TextView) mPopView.findViewById(R.id.popup_layout_type_title);
        content_text = (TextView) mPopView.findViewById(R.id.content_text);
        start_marker_more = (TextView) mPopView.findViewById(R.id.start_marker_more);

        //景点按钮布局
        group_btn_scenic_spot = (LinearLayout) mPopView.findViewById(R.id.group_btn_scenic_spot);
        btn_go_here = (Button) mPopView.findViewById(R.id.btn_go_here);
        btn_go_community = (Button) mPopView.findViewById(R.id.btn_go_community);
        //足迹按钮布局
        group_btn_foot_mark = (LinearLayout) mPopView.findViewById(R.id.group_btn_foot_mark);
        //Ar攻略按钮布局
        group_btn_strategy_ar = (LinearLayout) mPopView.findViewById(R.id.group_btn_strategy_ar);
        //用户按钮布局
        group_btn_map_user = (LinearLayout) mPopView.findViewById(R.id.group_btn_map_user);
        btn_find_him = (Button) mPopView.findViewById(R.id.btn_find_him);
        btn_user_marker = (Button) mPopView.findViewById(R.id.btn_user_marker);

        group_text_scenic_spot = (LinearLayout) mPopView.findViewById(R.id.group_text_scenic_spot);
        group_text_foot_mark = (RelativeLayout) mPopView.findViewById(R.id.group_text_foot_mark);
        group_text_strategy = (LinearLayout) mPopView.findViewById(R.id.group_text_strategy);
        group_text_strategy_ar = (LinearLayout) mPopView.findViewById(R.id.group_text_strategy_ar);
        group_text_address = (LinearLayout) mPopView.findViewById(R.id.group_text_address);
        group_text_map_user = (LinearLayout) mPopView.findViewById(R.id.group_text_map_user);

        // Only these five views report to onClick; the group layouts are shown and hidden but
        // never clicked.
        start_marker_more.setOnClickListener(this);
        btn_go_here.setOnClickListener(this);
        btn_go_community.setOnClickListener(this);
        btn_find_him.setOnClickListener(this);
        btn_user_marker.setOnClickListener(this);

    }

    /**
     * 更新按钮
     */
    private void updateBtnVisibility(int visibility, int id) {
        // Hides all four button groups first, so at most one is visible after the call. An id that
        // matches no case, or -1 for either argument, leaves all four hidden.
        group_btn_scenic_spot.setVisibility(View.GONE);
        group_btn_foot_mark.setVisibility(View.GONE);
        group_btn_strategy_ar.setVisibility(View.GONE);
        group_btn_map_user.setVisibility(View.GONE);

        if (visibility == -1 || id == -1) {
            return;
        } else {
            switch (id) {
                case R.id.group_btn_scenic_spot:
                    group_btn_scenic_spot.setVisibility(visibility);
                    break;
                case R.id.group_btn_foot_mark:
                    group_btn_foot_mark.setVisibility(visibility);
                    break;
                case R.id.group_btn_strategy_ar:
                    group_btn_strategy_ar.setVisibility(visibility);
                    break;
                case R.id.group_btn_map_user:
                    group_btn_map_user.setVisibility(visibility);
                    break;

            }
        }
    }
    /**
     * 更新文本
     */
    private void updateTextVisibility(int visibility, int id) {
        // Same pattern as the button groups: all six text groups are hidden, then at most the one
        // matching id is shown with the given visibility.
        group_text_scenic_spot.setVisibility(View.GONE);
        group_text_foot_mark.setVisibility(View.GONE);
        group_text_strategy.setVisibility(View.GONE);
        group_text_strategy_ar.setVisibility(View.GONE);
        group_text_address.setVisibility(View.GONE);
        group_text_map_user.setVisibility(View.GONE);

        if (visibility == -1 || id == -1) {
            return;
        } else {
            switch (id) {
                case R.id.group_text_scenic_spot:
                    group_text_scenic_spot.setVisibility(visibility);
                    break;
                case R.id.group_text_strategy:
                    group_text_strategy.setVisibility(visibility);
                    break;
                case R.id.group_text_strategy_ar:
                    group_text_strategy_ar.setVisibility(visibility);
                    break;
                case R.id.group_text_address:
                    group_text_address.setVisibility(visibility);
                    break;
                case R.id.group_text_map_user:
                    group_text_map_user.setVisibility(visibility);
                    break;

                case R.id.group_text_foot_mark:
                    group_text_foot_mark.setVisibility(visibility);
                    break;
            }
        }
    }

    /**
     * 更新界面数据
     */
    private void updateViewData(Cluster cluster) {
        // The type picks one button group, one text group and whether "more" shows. For example,
        // TYPE_PARKING shows the scenic-spot buttons (go here, community) with the address text
        // and hides "more". A type with no case leaves the visibility from the previous cluster
        // unchanged.
        int clusterType = cluster.getClusterType();
        switch (clusterType) {
            case RegionType.TYPE_USER://用户

                updateBtnVisibility(View.VISIBLE, R.id.group_btn_map_user);
                updateTextVisibility(View.VISIBLE, R.id.group_text_map_user);
                start_marker_more.setVisibility(View.GONE);
                break;

            case RegionType.TYPE_FOOT_MARK:// 足迹
                updateBtnVisibility(View.VISIBLE, R.id.group_btn_foot_mark);
                updateTextVisibility(View.VISIBLE, R.id.group_text_foot_mark);
                start_marker_more.setVisibility(View.GONE);
                break;

            case RegionType.TYPE_SCENIC_SPOT://景点

                updateBtnVisibility(View.VISIBLE, R.id.group_btn_scenic_spot);
                updateTextVisibility(View.VISIBLE, R.id.group_text_scenic_spot);
                // "More" is visible only for the scenic-spot, AR-strategy (TYPE_COUNTERPAET) and
                // strategy types, which are the same three types startMarkerMore handles.
                start_marker_more.setVisibility(View.VISIBLE);
                break;
            case RegionType.TYPE_COUNTERPAET:
                //Ar攻略
                updateBtnVisibility(View.VISIBLE, R.id.group_btn_strategy_ar);
                updateTextVisibility(View.VISIBLE, R.id.group_text_strategy_ar);
                start_marker_more.setVisibility(View.VISIBLE);
                break;
            // Address, parking, fine food, water closet, lounge and exit all use the same
            // settings: scenic-spot buttons, address text, no "more".
            case RegionType.TYPE_ADDRESS:
                updateBtnVisibility(View.VISIBLE, R.id.group_btn_scenic_spot);
                updateTextVisibility(View.VISIBLE, R.id.group_text_address);
                start_marker_more.setVisibility(View.GONE);
                break;
            case RegionType.TYPE_STRATEGY:
                //攻略
                updateBtnVisibility(View.VISIBLE, R.id.group_btn_scenic_spot);
                updateTextVisibility(View.VISIBLE, R.id.group_text_strategy);
                start_marker_more.setVisibility(View.VISIBLE);
                break;
            case RegionType.TYPE_PARKING:
                updateBtnVisibility(View.VISIBLE, R.id.group_btn_scenic_spot);
                updateTextVisibility(View.VISIBLE, R.id.group_text_address);
                start_marker_more.setVisibility(View.GONE);
                break;
            case RegionType.TYPE_FINE_FOOD:
                updateBtnVisibility(View.VISIBLE, R.id.group_btn_scenic_spot);
                updateTextVisibility(View.VISIBLE, R.id.group_text_address);
                start_marker_more.setVisibility(View.GONE);
                break;
            case RegionType.TYPE_WATER_CLOSET:
                updateBtnVisibility(View.VISIBLE, R.id.group_btn_scenic_spot);
                updateTextVisibility(View.VISIBLE, R.id.group_text_address);
                start_marker_more.setVisibility(View.GONE);
                break;
            case RegionType.TYPE_LOUNGE:
                updateBtnVisibility(View.VISIBLE, R.id.group_btn_scenic_spot);
                updateTextVisibility(View.VISIBLE, R.id.group_text_address);
                start_marker_more.setVisibility(View.GONE);
                break;
            case RegionType.TYPE_EXIT:
                updateBtnVisibility(View.VISIBLE, R.id.group_btn_scenic_spot);
                updateTextVisibility(View.VISIBLE, R.id.group_text_address);
                start_marker_more.setVisibility(View.GONE);
                break;

        }
        // Requires at least one cluster item; the check only guards against a null first element.
        // Appending "" turns name into a String, and a null name shows as the text "null".
        if (cluster.getClusterItems().get(0) != null) {
            popup_layout_type_title.setText(cluster.getClusterItems().get(0).name + "");
        }

    }

    /**
     * Called from both the constructor and setPopDta; running it again only reapplies the same
     * settings.
     */
    private void setPopupWindow() {
        // 设置弹出窗体的View
        this.setContentView(mPopView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高

        this.setHeight(dp2px(context, 220));
        // 弹出窗体不获取焦点
        this.setFocusable(false);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.mypopwindow_anim_style);

        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // Works with the non-focusable setting and the transparent background above, so the map
        // behind stays usable and a tap outside the popup can close it.
        this.setOutsideTouchable(true);
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel for positive values. At density
     * 1.5, 220 dp gives 330.0 + 0.5 = 330.5, truncated to 330.
     */
    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Receives the clicked view for any id that matches no case in onClick. The five views wired
     * in init each have their own case.
     */
    public interface OnItemClickListener {
        void setOnItemClick(View view);
    }

    /**
     * Null until setOnItemClickListener is called; onClick checks it before calling it.
     */
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go_here:
                // The cluster's center coordinates are copied into a new LatLng and passed to the
                // start-map dialog together with the activity's window manager.
                PopupDialogUtils.showStartMapDialog(context, context.getWindowManager(), new LatLng(cluster.getCenterLatLng().latitude, cluster.getCenterLatLng().longitude));
                break;
            case R.id.btn_go_community:
                Intent intent = new Intent(context, CommunityActivity.class);
                context.startActivity(intent);
                break;
            case R.id.btn_find_him:
                // Same action as btn_go_here, using the same cluster center.
                PopupDialogUtils.showStartMapDialog(context, context.getWindowManager(), new LatLng(cluster.getCenterLatLng().latitude, cluster.getCenterLatLng().longitude));
                break;
            case R.id.btn_user_marker:

                break;
            case R.id.start_marker_more:
                startMarkerMore();
                break;
            default:
                if (mListener != null)
                    mListener.setOnItemClick(v);
                break;
        }
    }

    private void startMarkerMore() {
        // Each of the three handled types passes the same fixed strategy ID. Any other type does
        // nothing, which matches "more" being hidden for those types.
        int clusterType = cluster.getClusterType();
        switch (clusterType) {
            case RegionType.TYPE_SCENIC_SPOT:
                startStrategy(2018021013591337092L);
                break;
            case RegionType.TYPE_COUNTERPAET:
                startStrategy(2018021013591337092L);
                break;
            case RegionType.TYPE_STRATEGY:
                startStrategy(2018021013591337092L);
                break;
        }
    }

    private void startStrategy(long StrategyID) {
        Bundle bundle = new Bundle();
        // The ID is sent as its decimal string under the key "StrategyID"; for example, 42L
        // becomes "42".
        bundle.putString("StrategyID", StrategyID + "");
        AppController.GetAppController().GotoActivity(context, StrategyDetailActivity.class, bundle);
    }

}
