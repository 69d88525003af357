/*
 * Shows saved travel guides in a list, where SetData replaces the rows and getView reuses a tagged
 * ViewHolder whose widgets are injected once per inflated row. Each bind writes title, description
 * and cover from the entry's DescParam and sets the star rating. It then rebuilds a strip of type
 * labels by matching the entry's comma-separated label ids against marker types taken from
 * Controller.datasPool. Last comes the straight-line distance from Controller.appLocation. The
 * marker type list reference is read once in the constructor, so if the pool later points
 * markerTypeObj at a new list, this adapter keeps the old one.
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
import com.taldetra.ar.fancytrip.model.bean.StrategyCollection;
import com.taldetra.ar.fancytrip.view.base.ViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class CollectStrategyAdapter extends ViewAdapter {

    public CollectStrategyAdapter(AppCompatActivity context) {
        currentActivity = context;
        // This replaces the empty list from the field initializer, so markerTypeList is null
        // whenever the pool's field is; SetData checks for that before matching labels.
        markerTypeList = Controller.datasPool.markerTypeObj;
    }

    private List<StrategyCollection> strategyList = new ArrayList<>();
    private List<MarkerTypeName.MarkerType> markerTypeList = new ArrayList<>();

    /**
     * Replaces all rows; unlike the other adapters there's no append variant.
     */
    public void SetData(List<StrategyCollection> strategyList) {
        this.strategyList.clear();
        this.strategyList.addAll(strategyList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return strategyList == null ? 0 : strategyList.size();
    }

    @Override
    public StrategyCollection getItem(int position) {
        return strategyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // id is a string and must hold a decimal number within long range, or parseLong throws
        // NumberFormatException while the list asks for ids.
        return Long.parseLong(strategyList.get(position).id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StrategyCollection strategy = strategyList.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(currentActivity, R.layout.item_collection_strategy, null);
            holder = new ViewHolder();
            holder.OnInit(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.SetData(strategy);
        return convertView;
    }

    private class ViewHolder {
        @InjectView(R.id.collection_strategy_img)
        private ImageView collection_strategy_img;//缩略图
        @InjectView(R.id.collection_strategy_title)
        private TextView collection_strategy_title;//攻略标题
        @InjectView(R.id.collection_strategy_des)
        private TextView collection_strategy_des;//攻略描述
        @InjectView(R.id.collection_strategy_star)
        private RatingBar collection_strategy_star;//攻略星级
        @InjectView(R.id.collection_strategy_type)
        private LinearLayout collection_strategy_type;//攻略类型
        @InjectView(R.id.collection_strategy_distance)
        private TextView collection_strategy_distance;//攻略距离

        public void OnInit(View view) {
            Injector.get().injectCtlHelper(this, view);
        }

        public void SetData(StrategyCollection strategy) {
            // Title, description and the first cover load run only when DescParam exists.
            if (strategy.DescParam != null) {
                collection_strategy_title.setText(strategy.DescParam.list_title);
                collection_strategy_des.setText(strategy.DescParam.list_content);
                String logoUrl = "";
                if (strategy != null && strategy.DescParam.list_img != null) {
                    if (strategy.DescParam.list_img.startsWith("http")) {
                        logoUrl = strategy.DescParam.list_img;
                    } else {
                        logoUrl = AppSetting.Qiniu_Domain + strategy.DescParam.list_img;
                    }
                }
                try {
                    Glide.with(currentActivity).load(logoUrl).placeholder(R.drawable.glide_loading_pic).error(R.drawable.glide_failed_pic).into(collection_strategy_img);
                } catch (Exception e) {
                    Log.e("Glide", "You cannot start a load for a destroyed activity");
                }
            }

            // star must be an integer string, e.g. "4" gives four stars; a decimal such as "4.5"
            // makes parseInt throw.
            collection_strategy_star.setRating(Integer.parseInt(strategy.star));
            // Cleared first because the row view is reused; otherwise labels from the earlier
            // entry would stay.
            collection_strategy_type.removeAllViews();
            if (markerTypeList != null && markerTypeList.size() > 0 && strategy.labelDescs != null) {
                // e.g. labelDescs "3, 7" splits into "3" and " 7"; each is trimmed and compared
                // with the string form of every marker type id, so ids 3 and 7 each add one
                // inflated item_marker_type_text view. Ids with no matching type add nothing, and
                // a repeated id adds its label again.
                String[] stringList = strategy.labelDescs.trim().split(",");
                Log.e("markerTypeList", "SetData: " + stringList.length);
                for (String typeId : stringList) {
                    Log.e("markerTypeList", "SetData: " + typeId);
                    for (MarkerTypeName.MarkerType markerType : markerTypeList) {
                        if (markerType != null && typeId.trim().equals(markerType.id + "")) {

                            LinearLayout linearLayout = (LinearLayout) currentActivity.getLayoutInflater().inflate(R.layout.item_marker_type_text, null);
                            TextView textView = (TextView) linearLayout.findViewById(R.id.attr_1);
                            textView.setText(markerType.name);
                            collection_strategy_type.addView(linearLayout);
                        }
                    }
                }
            }
            // Distance is shown only when both coordinates exist and are non-empty as text; their
            // toString must parse as a double.
            if (strategy.lat != null && strategy.lng != null && strategy.lat.toString().length() > 0 && strategy.lng.toString().length() > 0) {
                // calculateLineDistance gives metres between the current location and the guide;
                // the cast truncates, e.g. 2749.8 becomes 2749.
                int distance = (int) AMapUtils.calculateLineDistance(Controller.appLocation.getLatLng(), new LatLng(Double.parseDouble(strategy.lat.toString()), Double.parseDouble(strategy.lng.toString())));
                // Above 1000 m, integer division shows whole kilometres, e.g. 2749 gives "2KM";
                // exactly 1000 still shows "1000M".
                if (distance > 1000) {
                    collection_strategy_distance.setText(distance / 1000 + "KM");
                } else {
                    collection_strategy_distance.setText(distance + "M");
                }
            }

            // Repeats the cover load outside the DescParam check; with no DescParam or list_img,
            // the empty string goes to Glide.
            String logoUrl = "";
            if (strategy != null && strategy.DescParam != null && strategy.DescParam.list_img != null) {
                if (strategy.DescParam.list_img.startsWith("http")) {
                    logoUrl = strategy.DescParam.list_img;
                } else {
                    logoUrl = AppSetting.Qiniu_Domain + strategy.DescParam.list_img;
                }
            }
            try {
                Glide.with(currentActivity).load(logoUrl).placeholder(R.drawable.glide_loading_pic).error(R.drawable.glide_failed_pic).into(collection_strategy_img);
            } catch (Exception e) {
                Log.e("Glide", "You cannot start a load for a destroyed activity");
            }
        }
    }
}
