/*
 * Adapter for a photo selection list whose rows are placeholders: OnInit fills six empty
 * PhotoRowData items, and getView only inflates the item layout without binding any data.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.resource.ResNodeInfo;
import com.taldetra.ar.fancytrip.view.base.ViewAdapter;

import java.util.LinkedList;
import java.util.List;

public class SelectPhotoAdapter extends ViewAdapter {


    private List<PhotoRowData> mDataLst;
    private Object headerData = new ResNodeInfo();

    public class PhotoRowData {

    }

    /**
     * Stores the activity in the inherited currentActivity, which getView uses as the inflater's
     * context.
     */
    public SelectPhotoAdapter(AppCompatActivity activity) {
        this.currentActivity = activity;
    }

    public void OnInit() {
        mDataLst = new LinkedList<PhotoRowData>();
        mDataLst.add(new PhotoRowData());
        mDataLst.add(new PhotoRowData());
        mDataLst.add(new PhotoRowData());
        mDataLst.add(new PhotoRowData());
        mDataLst.add(new PhotoRowData());
        mDataLst.add(new PhotoRowData());
    }

    public int getCount() {
        // The list is null until OnInit runs, so the adapter reports no rows instead of throwing.
        if (mDataLst == null) {
            return 0;
        } else {
            return mDataLst.size();
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is returned as it is, since no per-row data is bound.
        if (convertView == null) {
            convertView = LayoutInflater.from(currentActivity).inflate(R.layout.layout_select_photo_item, null);
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return mDataLst.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
