/*
 * Lists map markers near a reference point, each row with a round logo, a title and a distance
 * line. setData sets the logo override, the reference point and the items together and notifies
 * the list, so it must run before rows are drawn. getView picks a logo, then branches on the item
 * type. Foot-mark items get a message title and a distance next to an address decoded from their
 * extra parameters. Other items get their name and their distance from the reference point.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionItem;
import com.taldetra.ar.fancytrip.model.MarkerRegion.RegionType;
import com.taldetra.ar.fancytrip.model.bean.Dynamic;
import com.taldetra.ar.fancytrip.model.bean.Publish;
import com.taldetra.ar.fancytrip.view.widget.CircleImageView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class MapMarkerAdapter extends BaseAdapter{
    private List<RegionItem> regionItems = new ArrayList<>();
    private Context context;

    /**
     * Drawable resource id used as the logo of every row when it is not 0; with 0, each row loads
     * its own logo URL.
     */
    private int  imgId;
    /**
     * Reference point that every row's distance is measured from.
     */
    private LatLng latLng;

    public MapMarkerAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<RegionItem> regionItems,int id,LatLng latlng){

        this.imgId =  id;
        this.latLng = latlng;
        this.regionItems.clear();
        this.regionItems.addAll(regionItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return regionItems.size();
    }

    @Override
    public RegionItem getItem(int position) {
        return regionItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Shared by all rows: each foot-mark row overwrites it with its own parsed Dynamic before
     * reading it.
     */
    private Dynamic dynamic = null;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RegionItem regionItem = regionItems.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context,  R.layout.item_map_marker_layout, null);
            holder = new ViewHolder();
            holder.item_marker_logo = (CircleImageView) convertView.findViewById(R.id.item_marker_logo);
            holder.item_marker_title = (TextView) convertView.findViewById(R.id.item_marker_title);
            holder.item_marker_desc = (TextView) convertView.findViewById(R.id.item_marker_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Glide shows the loading image while it fetches and the failure image if the load fails.
        if (imgId !=0 ) {
            Glide.with(context).load(imgId)
                    .placeholder(R.drawable.glide_loading_pic)
                    .error(R.drawable.glide_failed_pic)
                    .into( holder.item_marker_logo);
        } else {
            if (regionItem.logo != null && regionItem.logo.length() >0) {
                Glide.with(context).load(regionItem.logo)
                        .placeholder(R.drawable.glide_loading_pic)
                        .error(R.drawable.glide_failed_pic)
                        .into( holder.item_marker_logo);
            }
        }
        // Foot-mark titles add a fixed suffix to the name; a null name clears the title.
        if (regionItem.getType() == RegionType.TYPE_FOOT_MARK) {
            if (regionItem.name != null) {
                holder.item_marker_title.setText(regionItem.name+" 的留言");
            }else {
                holder.item_marker_title.setText("");
            }

            // extParams is Dynamic JSON whose content is URL-encoded Publish JSON. The steps are
            // trim, then URL-decode as UTF-8, then parse; an item failing any of them sets no
            // distance.
            if (regionItem.extParams != null) {
                try {
                    dynamic = new Gson().fromJson(regionItem.extParams, Dynamic.class);
                    String content = dynamic.content;
                    content = content.trim();
                    content = URLDecoder.decode(content,"UTF-8");
                    Publish publish = new Gson().fromJson(content, Publish.class);
                    LatLng p1 = new LatLng(regionItem.lat, regionItem.lng);
                    // The cast to int drops fractions of a metre before the unit is chosen.
                    int distance = (int)AMapUtils.calculateLineDistance(latLng, p1);//获得与当前位置的距离

                    // Above 1000 metres the distance shows in whole kilometres by integer
                    // division: 2500 becomes "2KM" and 1999 becomes "1KM", while exactly 1000
                    // still shows as "1000米".
                    if(distance > 1000){
                        holder.item_marker_desc.setText("距"+publish.address+distance/1000+"KM");
                    }else{
                        holder.item_marker_desc.setText("距"+publish.address+distance+"米");
                    }
                } catch (Exception e) {
                    // Any failure, such as malformed JSON, a null content or a bad escape, is
                    // logged and the row's distance text stays as it was.
                    Log.e("转码", "Update: "+e.getMessage() );
                }
            }
        } else {
            if (regionItem.name!=null) {
                holder.item_marker_title.setText(regionItem.name);
            }else {
                holder.item_marker_title.setText("");
            }

            // Items that are not foot marks skip decoding and are measured straight from the
            // item's coordinates to latLng.
            LatLng p1 = new LatLng(regionItem.lat, regionItem.lng);
            int distance = (int)AMapUtils.calculateLineDistance(latLng, p1);//获得与当前位置的距离

            // Same kilometre rule as above: 1500 metres shows "1KM" and 800 shows "800米".
            if(distance > 1000){
                holder.item_marker_desc.setText("距您当前位置"+distance/1000+"KM");

            }else{
                holder.item_marker_desc.setText("距您当前位置"+distance+"米");
            }
        }
        return convertView;
    }
    private class ViewHolder {
        CircleImageView item_marker_logo;
        TextView item_marker_title;
        TextView item_marker_desc;
    }
}
