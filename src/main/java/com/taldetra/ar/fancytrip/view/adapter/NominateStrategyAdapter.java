/*
 * Shows each Strategy as a row of item_scenic_spot_layout. setList copies the strategies into the
 * adapter's own list and reloads the marker types from Controller.datasPool before it refreshes.
 * getView reuses recycled rows through a ViewHolder kept in the view's tag. SetData fills in the
 * title, description, star rating, label chips, distance and logo. Label ids are matched against
 * the marker types, and the distance is measured from Controller.appLocation.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.MarkerTypeName;
import com.taldetra.ar.fancytrip.model.bean.Strategy;
import com.taldetra.ar.fancytrip.view.base.ViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类推荐列表适配器
 */

public class NominateStrategyAdapter extends ViewAdapter {

    /**
     * The adapter keeps its own list, so later changes to the caller's list are not shown until
     * setList is called again.
     */
    private List<Strategy> strategies = new ArrayList<>();
    /**
     * Marker types that turn label ids into names. It starts empty, so no chips appear before the
     * first setList. After that it refers to the shared pool's list itself.
     */
    private List<MarkerTypeName.MarkerType> markerTypeList = new ArrayList<>();

    public NominateStrategyAdapter(AppCompatActivity context) {
        currentActivity = context;
    }

    public void setList(List<Strategy> _strategies) {
        this.strategies.clear();
        this.strategies.addAll(_strategies);
        // The marker types are re-read on every setList, so labels follow whatever the pool holds
        // at that moment.
        markerTypeList = Controller.datasPool.markerTypeObj;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return strategies.size();
    }

    @Override
    public Strategy getItem(int position) {
        return strategies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the strategy's own id, not its position.
        return strategies.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Strategy strategy = strategies.get(position);
        ViewHolder holder;
        // Inflation and view injection run only for a new row. A recycled row reuses the holder
        // saved in its tag.
        if (convertView == null) {
            convertView = View.inflate(currentActivity, R.layout.item_scenic_spot_layout, null);
            holder = new ViewHolder();
            holder.OnInit(convertView);
            convertView.setTag(holder);
        } else {
            //拿到对应的缓存
            holder = (ViewHolder) convertView.getTag();
        }
        holder.SetData(strategy);
        return convertView;
    }

    private class ViewHolder {
        private Strategy strategy;
        @InjectView(R.id.scenic_spot_img)
        ImageView scenic_spot_img;      // 景区图片
        @InjectView(R.id.scenic_spot_title)
        TextView scenic_spot_title;     // 标题
        @InjectView(R.id.scenic_spot_type)
        TextView scenic_spot_type;      // 景区类型（描述）
        @InjectView(R.id.this_distance)
        TextView this_distance;         // 距离描述
        @InjectView(R.id.market_type)
        LinearLayout market_type;       // 市场标签(表现形式 找到对应的xml<view> 进行添加/移除)
        @InjectView(R.id.star)
        RatingBar star;                 // 星级

        public void OnInit(View view) {
            Injector.get().injectCtlHelper(this, view);

        }

        public void SetData(Strategy _strategy) {
            strategy = _strategy;
            scenic_spot_title.setText(strategy.title);
            scenic_spot_type.setText(strategy.desc);
            // Stars are halved for the rating bar, so a value of 7 shows as 3.5.
            star.setRating(strategy.star * 0.5F);

            //先清除
            market_type.removeAllViews();
            //添加标签
            if (markerTypeList != null && markerTypeList.size() > 0 && _strategy.labelDescs != null) {
                // "3, 5" splits into "3" and " 5". Each part is trimmed and compared with
                // markerType.id as text, and each match adds one chip. Ids with no matching type
                // add nothing.
                String[] labels = _strategy.labelDescs.trim().split(",");
                Log.e("markerTypeList", "SetData: " + labels.length);
                for (String s : labels) {
                    Log.e("markerTypeList", "SetData: " + s);
                    for (MarkerTypeName.MarkerType markerType : markerTypeList) {
                        if (markerType != null && s.trim().equals(markerType.id + "")) {
                            LinearLayout linearLayout = (LinearLayout) currentActivity.getLayoutInflater().inflate(R.layout.item_marker_type_text, null);
                            TextView textView = (TextView) linearLayout.findViewById(R.id.attr_1);
                            textView.setText(markerType.name);
                            market_type.addView(linearLayout);
                        }
                    }
                }
            }


            // 距离描述
            if (_strategy.lat != 0.0 && _strategy.lng != 0.0) {
                int distance = (int) AMapUtils.calculateLineDistance(Controller.appLocation.getLatLng(), new LatLng(_strategy.lat, _strategy.lng));
                // Integer division drops the remainder: 2500 m shows "2KM". Because the test is
                // strictly greater, 1000 m still shows "1000M".
                if (distance > 1000) {
                    this_distance.setText(distance / 1000 + "KM");
                } else {
                    this_distance.setText(distance + "M");
                }
            } else {
                this_distance.setText("");
            }

            // Logos that do not start with "http" (which also covers "https") are treated as paths
            // on AppSetting.Qiniu_Domain. With no logo, the URL stays empty.
            String logoUrl = "";
            if (strategy != null && strategy.logo != null) {
                if (strategy.logo.startsWith("http")) {
                    logoUrl = strategy.logo;
                } else {
                    logoUrl = AppSetting.Qiniu_Domain + strategy.logo;
                }
            }
            // Any exception from starting the Glide load is caught and logged, so binding the row
            // still finishes.
            try {
                Glide.with(currentActivity)
                        .load(logoUrl)
                        .placeholder(R.drawable.glide_loading_pic)
                        .error(R.drawable.glide_failed_pic)
                        .into(scenic_spot_img);
            } catch (Exception e) {
                Log.e("Glide", "You cannot start a load for a destroyed activity");
            }

        }
    }
}
