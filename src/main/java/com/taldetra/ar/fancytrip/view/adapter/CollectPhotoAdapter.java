/*
 * Shows a fixed list of thirteen rows, each an inflated layout_collect_photo_item with no data
 * bound to it. getView inflates a row only when none is recycled and tags it with an empty
 * ViewHolder; the items behind the rows are the string "q".
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.view.base.ViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class CollectPhotoAdapter extends ViewAdapter {
    private List<String> stringList = new ArrayList<>();
    public CollectPhotoAdapter(AppCompatActivity activity) {
        this.currentActivity = activity;
        // The row count is set only here: thirteen entries, and nothing in the adapter adds or
        // removes any.
        stringList.add("q");
        stringList.add("q");
        stringList.add("q");
        stringList.add("q");
        stringList.add("q");
        stringList.add("q");
        stringList.add("q");
        stringList.add("q");
        stringList.add("q");
        stringList.add("q");
        stringList.add("q");
        stringList.add("q");
        stringList.add("q");
    }

    @Override
    public int getCount() {
        return stringList.size();
    }

    @Override
    public Object getItem(int i) {
        return stringList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Recycled rows are returned as they are, since there is no item data to bind.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if(view == null){
            view = View.inflate(currentActivity, R.layout.layout_collect_photo_item,null);
            holder = new ViewHolder();
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        return view;
    }
    /**
     * Has no fields; it only marks a row as already inflated.
     */
    private class ViewHolder{

    }
}
