/*
 * Pages Strategy cards in a ViewPager, each built from scratch in instantiateItem and destroyed by
 * removal, with POSITION_NONE forcing a full rebuild after setStrategies. A card is sized from the
 * screen width, then shows the logo, title, indented description, a star rating, label chips whose
 * ids are matched against the marker types from Controller.datasPool, and the straight-line
 * distance to Controller.appLocation. Tapping a card opens StrategyDetailActivity with the
 * strategy's id and title in a Bundle.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.model.bean.MarkerTypeName;
import com.taldetra.ar.fancytrip.model.bean.Strategy;
import com.taldetra.ar.fancytrip.view.activity.StrategyDetailActivity;
import com.taldetra.ar.fancytrip.view.utils.WindowManagerUtils;

import fancyTrip.library.alignTextView.CBAlignTextView;

import java.util.ArrayList;
import java.util.List;

public class ClipFragmentAdapter extends PagerAdapter {
    private List<Strategy> strategyListInfos = null;
    /**
     * Replaced in the constructor by the list held in Controller.datasPool.markerTypeObj at that
     * moment; a null or empty list means no label chips are ever shown.
     */
    private List<MarkerTypeName.MarkerType> markerTypeList = new ArrayList<MarkerTypeName.MarkerType>();
    Activity context;

    public ClipFragmentAdapter(FragmentManager fm, Activity context) {
        super();
        this.context = context;
        strategyListInfos = new ArrayList<Strategy>();
        markerTypeList = Controller.datasPool.markerTypeObj;
    }

    /**
     * Copies the strategies into the adapter's own list before notifying, so the caller may reuse
     * its list; a null argument makes addAll throw.
     */
    public void setStrategies(List<Strategy> strategyListInfos) {
        this.strategyListInfos.clear();
        this.strategyListInfos.addAll(strategyListInfos);
        this.notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return strategyListInfos.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.e("instantiateItem", "instantiateItem: " + position);
        //实例化滑动的条目
        View clipeitem_layout = context.getLayoutInflater().inflate(R.layout.clipeitem_layout, container, false);
        final Strategy strategyListInfo = strategyListInfos.get(position);
        RelativeLayout clip_pager_layout = (RelativeLayout) clipeitem_layout.findViewById(R.id.clip_pager_layout);
        ImageView strategy_item_title_pic = (ImageView) clipeitem_layout.findViewById(R.id.strategy_item_title_pic);
        TextView strategy_item_title = (TextView) clipeitem_layout.findViewById(R.id.strategy_item_title);
        CBAlignTextView strategy_item_content = (CBAlignTextView) clipeitem_layout.findViewById(R.id.strategy_item_content);
        TextView this_distance = (TextView) clipeitem_layout.findViewById(R.id.this_distance);
        RatingBar strategy_star = (RatingBar) clipeitem_layout.findViewById(R.id.strategy_star);
        LinearLayout market_type = (LinearLayout) clipeitem_layout.findViewById(R.id.market_type);
        //这里可以做滑动条目相关的数据设置
        clip_pager_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the id as a string under "StrategyID" and the title
                // under "StrategyTitle".
                Bundle bundle = new Bundle();
                bundle.putString("StrategyID", strategyListInfo.id + "");
                bundle.putString("StrategyTitle", strategyListInfo.title);
                // Any exception from navigation is swallowed, so a failed tap simply does nothing.
                try {
                    AppController.GetAppController().GotoActivity(context, StrategyDetailActivity.class, bundle);
                } catch (Exception e) {

                }
            }
        });
        DisplayMetrics displayMetrics = WindowManagerUtils.setViewHeightByWindowManager(context);
        ViewGroup.MarginLayoutParams relativeParams = (ViewGroup.MarginLayoutParams) strategy_item_title_pic.getLayoutParams();
        // The logo is a square two thirds of the screen width, and its top margin is negative so
        // it overlaps upward; on a 1080x1920 screen that is 720 by 720 with a top margin of -143
        // (1920 / 13.4 truncated).
        relativeParams.height = (int) (displayMetrics.widthPixels / 1.5);
        relativeParams.width = (int) (displayMetrics.widthPixels / 1.5);
        relativeParams.setMargins(10, -((int) (displayMetrics.heightPixels / 13.4)), 10, 0);
        strategy_item_title_pic.setLayoutParams(relativeParams);
        RelativeLayout.LayoutParams relativeparams = (RelativeLayout.LayoutParams) clip_pager_layout.getLayoutParams();
        // The card is screen width / 1.41 wide and that width / 0.66 high; on a 1080px-wide
        // screen, 765 by 1160 after truncation.
        relativeparams.width = (int) (displayMetrics.widthPixels / 1.41);
        relativeparams.height = (int) (displayMetrics.widthPixels / 1.41 / 0.66);
        relativeparams.addRule(RelativeLayout.ALIGN_BOTTOM);
        clip_pager_layout.setLayoutParams(relativeparams);
        // Everything that binds data sits in one try, so any failure is logged and the card is
        // still added to the pager with what was set so far.
        if (strategyListInfo != null) {
            try {
                //设置图片
                Glide.with(context).load(strategyListInfo.logo + "?imageView2/1/w/400/h/400").placeholder(R.drawable.glide_loading_pic).error(R.drawable.glide_failed_pic).into(strategy_item_title_pic);
                strategy_item_title.setText(strategyListInfo.title);
                // A null description is shown as empty text rather than throwing.
                SpannableString spanString = new SpannableString(strategyListInfo.desc == null ? "" : strategyListInfo.desc);
                // Indents the first line of the description by 86 pixels and the rest by none.
                spanString.setSpan(new LeadingMarginSpan.Standard(86, 0), 0, spanString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                strategy_item_content.setText(spanString);
                // star is halved for the bar, so a star of 7 shows 3.5.
                strategy_star.setRating(strategyListInfo.star * 1.0f / 2f);
                market_type.removeAllViews();
                if (markerTypeList != null && markerTypeList.size() > 0) {
                    if (strategyListInfo.labelDescs != null) {
                        // labelDescs holds comma-separated marker type ids; " 3, 5" splits into
                        // "3" and " 5", each trimmed and compared with the id as text, so chips
                        // follow label order and a repeated id gives a repeated chip.
                        String[] labelDescsList = strategyListInfo.labelDescs.trim().split(",");
                        if (labelDescsList != null && labelDescsList.length > 0) {
                            for (String labelDescs : labelDescsList) {
                                for (MarkerTypeName.MarkerType markerType : markerTypeList) {
                                    if (markerType != null) {
                                        if (labelDescs.trim().equals("" + markerType.id)) {
                                            LinearLayout layout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.item_marker_type_text, null);
                                            TextView text = (TextView) layout.findViewById(R.id.attr_1);
                                            text.setText(markerType.name);
                                            market_type.addView(layout);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A latitude or longitude of exactly zero counts as no position, and the distance
                // text keeps the layout's default.
                if (strategyListInfo.lat != 0 && strategyListInfo.lng != 0) {
                    LatLng latLng = new LatLng(strategyListInfo.lat, strategyListInfo.lng);
                    if (latLng != null) {
                        // Distance in metres between the strategy and Controller.appLocation,
                        // truncated to an int.
                        int distance = (int) AMapUtils.calculateLineDistance(latLng, Controller.appLocation.getLatLng());
                        // Above 1000 metres the kilometres are shown by integer division, so 2500
                        // shows "2KM" while exactly 1000 still shows "1000米".
                        if (distance > 1000) {
                            this_distance.setText(distance / 1000 + "KM");
                        } else {
                            this_distance.setText(distance + "米");
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("推荐攻略", "instantiateItem: " + e.getMessage());
            }
        }

        container.addView(clipeitem_layout);//添加一页到ViewPager
        //返回条目
        return clipeitem_layout;
    }

}
