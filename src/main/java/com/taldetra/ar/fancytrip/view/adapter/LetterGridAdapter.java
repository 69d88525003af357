/*
 * Shows letter history entries as square grid cells, each a third of the usable screen width, with
 * a month-day date, a year and the letter's recipient. The constructor works out the usable width
 * once, and setPublishImage replaces the entries and notifies the grid. getView inflates a cell
 * once, sizes it in OnInit and stores its holder in the tag, then rebinds the holder's text on
 * every call.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.LetterHistorys;
import com.taldetra.ar.fancytrip.view.utils.DensityUtil;
import com.taldetra.ar.fancytrip.view.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class LetterGridAdapter extends BaseAdapter {
    private List<LetterHistorys> letterHistorys = new ArrayList<>();

    private Activity context;

    /**
     * Screen width in pixels minus 44dp, computed once in the constructor; a third of it is the
     * side of each cell.
     */
    private int metricsSize = 0;

    public LetterGridAdapter(Activity context,DisplayMetrics outMetrics) {
        this.context = context;
        metricsSize = outMetrics.widthPixels - DensityUtil.dip2px(context,44);

    }

    /**
     * Integer division drops the remainder: if metricsSize is 950, each cell is 316 pixels and 2
     * pixels go unused.
     */
    public int getItemSize() {
        return metricsSize / 3;
    }

    /**
     * The argument must not be null, since addAll reads it directly; the adapter keeps its own
     * copy.
     */
    public void setPublishImage(List<LetterHistorys> letterHistorys){
        this.letterHistorys.clear();
        this.letterHistorys.addAll(letterHistorys);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return letterHistorys.size();
    }

    @Override
    public LetterHistorys getItem(int position) {
        return letterHistorys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LetterHistorys letterHistory = letterHistorys.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context,  R.layout.item_letter_layout, null);
            holder = new ViewHolder();
            holder.OnInit(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.SetData(letterHistory);
        return convertView;
    }

    private class ViewHolder {
        @InjectView(R.id.item_letter_layout)
        RelativeLayout item_letter_layout;
        @InjectView(R.id.month)
        TextView month;
        @InjectView(R.id.year)
        TextView year;
        @InjectView(R.id.letter_to)
        TextView letter_to;

        public void OnInit(View view) {
            Injector.get().injectCtlHelper(this,view);

            // Sizing happens here, so only once per inflated cell, and a recycled cell keeps the
            // size from its first setup. With no layout params the cell keeps the size the layout
            // gives it.
            ViewGroup.LayoutParams imgParams = item_letter_layout.getLayoutParams();

            if (imgParams != null) {
                imgParams.width = metricsSize / 3;
                imgParams.height = metricsSize / 3;
                Log.e(TAG, "OnInit: "+imgParams.width+"/"+imgParams.height );
                item_letter_layout.setLayoutParams(imgParams);
            }
        }
        public void SetData(LetterHistorys o) {
            // Both text fields come from the same ctime timestamp, formatted by TimeUtils with two
            // different patterns.
            String data = TimeUtils.getStrTime(o.ctime,"MM-dd");
            String data_of_year = TimeUtils.getStrTime(o.ctime,"YY");
            month.setText(data);
            year.setText(data_of_year);
            // String concatenation turns any value here into text before it is shown.
            letter_to.setText(""+o.content.text.to);
        }
    }
    public static  String TAG = "LetterGridAdapter";
}
