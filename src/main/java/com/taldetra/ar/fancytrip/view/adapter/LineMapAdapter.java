/*
 * Lists the scenic spots of a route, each row a checkbox with the spot's name and a one-based
 * number, with at most one row checked. setCheckedPosition records the chosen index and notifies
 * the list, and getView marks only the row whose index matches.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.model.bean.ScenicSpotLine;

import java.util.ArrayList;
import java.util.List;

public class LineMapAdapter extends BaseAdapter{
    private List<ScenicSpotLine.lineScenicSpot> lineScenicSpots = new ArrayList<>();
    private Context context;
    /**
     * Index of the checked row; -1, the starting value, matches no row, so nothing is checked.
     */
    private Integer checkPosition = -1;

    public LineMapAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows without calling notifyDataSetChanged, so they appear at the next notify,
     * for example from setCheckedPosition.
     */
    public void setLineScenicSpots(List<ScenicSpotLine.lineScenicSpot> lineScenicSpots){
        this.lineScenicSpots.clear();
        this.lineScenicSpots.addAll(lineScenicSpots);

    }

    public void setCheckedPosition(int position){
        this.checkPosition = position;
        notifyDataSetChanged();
    }

    public int getCheckedPositio(){
        return checkPosition;
    }

    @Override
    public int getCount() {
        return lineScenicSpots.size();
    }

    @Override
    public ScenicSpotLine.lineScenicSpot getItem(int position) {
        return lineScenicSpots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ScenicSpotLine.lineScenicSpot scenicSpot = lineScenicSpots.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context,  R.layout.item_map_ling_screen, null);
            holder = new ViewHolder();
            holder.checked_map_line = (CheckBox) convertView.findViewById(R.id.checked_map_line);
            holder.checked_map_line_position = (TextView) convertView.findViewById(R.id.checked_map_line_position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null spot or name leaves the checkbox text as it was.
        if (scenicSpot != null){
            if (scenicSpot.name != null) {
                holder.checked_map_line.setText(scenicSpot.name+"");
            }
        }

        // The checked state is set on every call, both ways, because a recycled row would
        // otherwise keep the state of the row it showed before.
        if (checkPosition == position) {
            holder.checked_map_line.setChecked(true);
        } else {
            holder.checked_map_line.setChecked(false);
        }
        // Row numbers are one-based: position 0 shows "1".
        holder.checked_map_line_position.setText(""+(position+1));
        return convertView;
    }
    private class ViewHolder {
        CheckBox checked_map_line;
        TextView checked_map_line_position;
    }
}
