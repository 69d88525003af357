/*
 * Shows recommended specials in the same row layout as scenic spots: image, title, description,
 * star rating and label chips, with the distance field hidden. setList copies the specials and
 * takes the current marker-type list from the shared data pool, and SetData rebuilds each row's
 * chips from the special's comma-separated label ids. Rows carry no click handling here.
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

import com.bumptech.glide.Glide;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.MarkerTypeName;
import com.taldetra.ar.fancytrip.model.bean.RecommendSpecial;
import com.taldetra.ar.fancytrip.view.base.ViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class NominateSpecialAdapter extends ViewAdapter {
    private List<RecommendSpecial.Special> specials = new ArrayList<>();
    /**
     * Taken from the data pool on each setList, so chips reflect the marker types present at the
     * last setList call.
     */
    private List<MarkerTypeName.MarkerType> markerTypeList=new ArrayList<>();
    public NominateSpecialAdapter(AppCompatActivity context) {
        this.currentActivity = context;
    }

    /**
     * Replaces all rows with the given specials; the list must be non-null because addAll is
     * called on it directly.
     */
    public void setList(List<RecommendSpecial.Special> scenicSpots) {
        this.specials.clear();
        this.specials.addAll(scenicSpots);
        markerTypeList = Controller.datasPool.markerTypeObj;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return specials.size();
    }

    @Override
    public RecommendSpecial.Special getItem(int position) {
        return specials.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each special's own id, not from its position.
        return specials.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendSpecial.Special special = specials.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(currentActivity, R.layout.item_scenic_spot_layout, null);
            holder = new ViewHolder();
            holder.OnInit(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.SetData(special);
        return convertView;
    }

    private class ViewHolder {
        private RecommendSpecial.Special special;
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
            // Only binds the views; unlike the scenic-spot rows, no click listener is set.
            Injector.get().injectCtlHelper(this, view);
        }

        public void SetData(RecommendSpecial.Special _special) {
            special = _special;
            scenic_spot_title.setText(special.name);
            scenic_spot_type.setText(special.desc);
            // The stored star value is halved for the rating bar; for example, 9 shows as 4.5.
            star.setRating(special.star * 0.5f);
            // Clearing first keeps a recycled row from showing the previous special's chips.
            market_type.removeAllViews();
            if(markerTypeList!=null&&markerTypeList.size()>0&&_special.labelDescs!=null){
                // Each trimmed label id is compared as text with every marker type's id, and each
                // match inflates one chip; for example, "2,8" yields a chip for type 2 and one for
                // type 8 when both exist.
                String[] ids = _special.labelDescs.trim().split(",");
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
            // Specials carry no distance, so the field is hidden on every bind.
            this_distance.setVisibility(View.GONE);

            /**
             * 分为http和https 和其他
             */
            String logo_img_url = "";
            // Only values starting with http: or https: are used as full URLs; anything else gets
            // the AppSetting domain prefix.
            if (special.logo.startsWith("http:") || special.logo.startsWith("https:")) {
                logo_img_url = special.logo;
            } else {
                logo_img_url = AppSetting.Qiniu_Domain + special.logo;
            }
            // A load for a destroyed activity throws inside Glide; it is logged and the row keeps
            // its previous image.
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
