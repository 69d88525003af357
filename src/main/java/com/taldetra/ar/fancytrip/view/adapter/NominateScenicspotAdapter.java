/*
 * Shows recommended scenic spots as list rows with image, title, description, star rating, label
 * chips and distance from the app's location. setList copies the spots and takes the current
 * marker-type list from the shared data pool; SetData then turns each spot's comma-separated label
 * ids into chips by matching them against those types. A row tap serializes its spot to JSON with
 * Gson and opens the detail screen with it.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.os.Bundle;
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
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.MarkerTypeName;
import com.taldetra.ar.fancytrip.model.bean.ScenicSpot;
import com.taldetra.ar.fancytrip.view.activity.ScenicSpotDetailActivity;
import com.taldetra.ar.fancytrip.view.base.ViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class NominateScenicspotAdapter extends ViewAdapter {
    private List<ScenicSpot> scenicSpots = new ArrayList<>();
    /**
     * Replaced by the data pool's list on each setList, so chips use the marker types present at
     * the last setList call, not at bind time.
     */
    private List<MarkerTypeName.MarkerType> markerTypeList=new ArrayList<>();
    public NominateScenicspotAdapter(AppCompatActivity context) {
        this.currentActivity = context;
    }

    /**
     * Replaces all rows; the argument must be non-null for addAll.
     */
    public void setList(List<ScenicSpot> scenicSpots) {
        this.scenicSpots.clear();
        this.scenicSpots.addAll(scenicSpots);
        markerTypeList = Controller.datasPool.markerTypeObj;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return scenicSpots.size();
    }

    @Override
    public ScenicSpot getItem(int position) {
        return scenicSpots.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the spot's own id, so an id stays with its spot when rows move.
        return scenicSpots.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScenicSpot scenicSpot = scenicSpots.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(currentActivity, R.layout.item_scenic_spot_layout, null);
            holder = new ViewHolder();
            holder.OnInit(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.SetData(scenicSpot);
        return convertView;
    }

    private class ViewHolder {
        private ScenicSpot scenicSpot;
        @InjectView(R.id.scenic_spot_img)
        ImageView scenic_spot_img;
        @InjectView(R.id.scenic_spot_title)
        TextView scenic_spot_title;
        @InjectView(R.id.scenic_spot_type)
        TextView scenic_spot_type;
        @InjectView(R.id.star)
        RatingBar star;
        @InjectView(R.id.this_distance)
        TextView this_distance;
        @InjectView(R.id.market_type)
        LinearLayout market_type;
        public void OnInit(View view) {
            Injector.get().injectCtlHelper(this, view);
            // Attached once per inflated row; it reads the holder's scenicSpot field at tap time,
            // so it sends the spot bound most recently.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.BundleKey.KEY_SPOT_DATA, new Gson().toJson(scenicSpot));
                    gotoActivity(ScenicSpotDetailActivity.class, bundle);
                    System.out.println("go to ScenicSpotDetailActivity-----");
                }
            });
        }

        public void SetData(ScenicSpot _scenicSpot) {
            scenicSpot = _scenicSpot;
            scenic_spot_title.setText(scenicSpot.name);
            scenic_spot_type.setText(scenicSpot.desc);
            // Stars are stored at twice the rating-bar scale; for example, 7 shows as 3.5.
            star.setRating(scenicSpot.star * 0.5f);
            // Clearing first stops a recycled row from keeping the previous spot's chips.
            market_type.removeAllViews();
            if(markerTypeList!=null&&markerTypeList.size()>0&&_scenicSpot.labelDescs!=null){
                // For example, " 3,5 " trims and splits into 3 and 5; each id is trimmed again and
                // compared as text with every marker type's id, and each match adds one chip, so a
                // repeated id adds a repeated chip.
                String[] ids = _scenicSpot.labelDescs.trim().split(",");
                for(String idstr:ids)
                    for(MarkerTypeName.MarkerType markerType:markerTypeList){
                        if(markerType!=null){
                            if(idstr.trim().equals(markerType.id+"")){
                                LinearLayout rowLayout = (LinearLayout)currentActivity.getLayoutInflater().inflate(R.layout.item_marker_type_text, null);
                                TextView attr_1 = (TextView) rowLayout.findViewById(R.id.attr_1);
                                attr_1.setText(markerType.name);
                                market_type.addView(rowLayout);
                            }
                        }
                    }
            }
            // A zero in either coordinate means no location, so the distance text is cleared.
            if(_scenicSpot.lat != 0 && _scenicSpot.lng != 0){
                // Straight-line distance in metres from the app's current location, truncated to
                // an integer.
                int distance = (int) AMapUtils.calculateLineDistance(Controller.appLocation.getLatLng(), new LatLng(_scenicSpot.lat, _scenicSpot.lng));
                // Above 1000 metres the kilometres are an integer quotient: 2500 shows as 2KM,
                // while exactly 1000 shows as 1000M.
                if (distance > 1000) {
                    this_distance.setText(distance / 1000 + "KM");
                } else {
                    this_distance.setText(distance + "M");
                }
            } else {
                this_distance.setText("");
            }

            /**
             * 分为http和https 和其他
             */
            String logo_img_url = "";
            // Any other value is treated as a key appended to the domain prefix held in
            // AppSetting.
            if (scenicSpot.logo.startsWith("http:") || scenicSpot.logo.startsWith("https:")) {
                logo_img_url = scenicSpot.logo;
            } else {
                logo_img_url = AppSetting.Qiniu_Domain + scenicSpot.logo;
            }
            // Glide refuses to start a load for a destroyed activity; the exception is logged and
            // the row keeps whatever image it had.
            try {
                Glide.with(currentActivity).load(logo_img_url)
                        .placeholder(R.drawable.glide_loading_pic)
                        .error(R.drawable.glide_failed_pic)
                        .into(scenic_spot_img);
            } catch (Exception e) {
                Log.e("Glide", "You cannot start a load for a destroyed activity");
            }
        }
    }
}
