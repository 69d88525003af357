/*
 * Feeds a grid of recommendation cells, each showing an image loaded with Glide and a name.
 * setRecommends copies the given list into the adapter's own list and refreshes, and getView binds
 * one entry per cell, reusing inflated cells through a tag-held ViewHolder.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.model.bridges.StrategyDetailsDate;

import java.util.ArrayList;
import java.util.List;

public class MoreWareGridAdapter extends BaseAdapter {
    public Context context;
    public List<StrategyDetailsDate.MoreRecommend.Recommends> recommends = new ArrayList<>();

    @Override
    public int getCount() {
        // Logs at error level every time the grid queries the size.
        Log.e("MoreWareGridAdapter", "getCount: " + recommends.size());
        return recommends.size();
    }

    public MoreWareGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole contents rather than appending; the argument must be non-null because
     * addAll is called on it directly.
     */
    public void setRecommends(List<StrategyDetailsDate.MoreRecommend.Recommends> recommends) {
        this.recommends.clear();
        this.recommends.addAll(recommends);
        Log.e("MoreWareGridAdapter", "setRecommends: " + recommends.size());
        notifyDataSetChanged();

    }

    @Override
    public Object getItem(int position) {
        return recommends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StrategyDetailsDate.MoreRecommend.Recommends recommend = recommends.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the grid does not apply the layout parameters declared
            // on the item layout's root.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_more_ware, null);
            viewHolder.more_ware_img = (ImageView) convertView.findViewById(R.id.more_ware_img);
            viewHolder.more_ware_name = (TextView) convertView.findViewById(R.id.more_ware_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Log.e("MoreWareGridAdapter", "getView: " + recommend.name);
        // No image load starts when the recommendation has no image; a recycled cell is cleared.
        if (recommend.image != null) {
            Glide.with(context).load(recommend.image.file_url).into(viewHolder.more_ware_img);
        } else {
            Glide.clear(viewHolder.more_ware_img);
        }
        viewHolder.more_ware_name.setText(recommend.name);


        return convertView;
    }

    /**
     * Caches the two child views so a recycled cell skips the findViewById lookups.
     */
    class ViewHolder {
        public ImageView more_ware_img;
        public TextView more_ware_name;

    }
}
