/*
 * Lists open cities as checkbox rows and checks only the row whose position equals checkPosition.
 * setOpenCitys replaces both the list and the selection. checkPositionNotify changes only the
 * selection. Both methods refresh the view.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.model.bean.openCityList;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市开放列表
 */

public class OpenCityAdapter extends BaseAdapter{

    private Context context;
    private List<openCityList> appOpenCity = new ArrayList<>();
    /**
     * -1 matches no position, so no row is checked. It is only ever set from an int, so it is
     * never null when it is unboxed in getView.
     */
    private Integer checkPosition = -1;

    public OpenCityAdapter(Context context) {
        this.context = context;
    }

    /**
     * The caller's list is copied into the adapter's own list, and the selected position is stored
     * together with it.
     */
    public void setOpenCitys(int position, List<openCityList> openCity){
        checkPosition = position;
        appOpenCity.clear();
        appOpenCity.addAll(openCity);
        notifyDataSetChanged();
    }

    public void checkPositionNotify(int position){
        checkPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return appOpenCity.size();
    }

    @Override
    public openCityList getItem(int position) {
        return appOpenCity.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final openCityList scenicSpot = appOpenCity.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_open_city, null);
            holder = new ViewHolder();
            holder.open_city_name = (CheckBox) convertView.findViewById(R.id.open_city_name);
            convertView.setTag(holder);
        } else {
            //拿到对应的缓存
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches are needed, because a recycled checkbox would otherwise keep the checked
        // state of the row it showed before.
        if (position == checkPosition) {
            holder.open_city_name.setChecked(true);
        }else{
            holder.open_city_name.setChecked(false);
        }
        holder.open_city_name.setText(scenicSpot.name);


        return convertView;
    }

    private class ViewHolder {
        CheckBox open_city_name;
    }
}
