/*
 * Shows a post's images in a grid of one ImageView per URL, sized from the screen width.
 * setPublishImage replaces the URLs and the comma-separated width and height strings, then
 * refreshes. getView binds each cell through a ViewHolder: OnInit sizes the cell, and SetData
 * loads the image and opens the image viewer on a tap. Every cell reads the shared lists and
 * metricsSize. A lone image gets a larger box shaped by the first width and height, while two or
 * more images get square cells a third of metricsSize wide.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.view.dialog.ImageCheckDialog;
import com.taldetra.ar.fancytrip.view.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * @描述： 动态九宫格图片的数据适配器
 */

public class DynamicGridAdapter extends BaseAdapter {
    static  public String TAG = "PublishDynamicGridAdapter";
    private Activity context;
    private List<String> widthList = new ArrayList<>();//图片宽度
    private List<String> heightList = new ArrayList<>();//图片高度
    private List<String> dynamicUrl = new ArrayList<>();//图片url
    /**
     * Width in pixels left for three cells. For example, with widthPixels 1080 and
     * dip2px(context,44) returning 132, it is 948, so each cell is 316.
     */
    private int metricsSize = 0;
    /**
     * @param dm 使用util工具包下的WindowManagerUtils.java
     *           setViewHeightByWindowManager方法获取
     */
    public DynamicGridAdapter(Activity context, DisplayMetrics dm) {
        this.context = context;
        metricsSize = dm.widthPixels - DensityUtil.dip2px(context,44);//将屏幕宽度减去GridView右边距，左边距和图片间距
    }

    public int getItemSize(){
        // Edge of one cell, rounded down by integer division.
        return metricsSize/3;
    }

    /**
     * Only the first width and height entries are read, and only when there is a single URL. An
     * empty string splits to one empty entry, which OnInit's empty check skips.
     */
    public void setPublishImage(List<String> urls, String height, String width){
        widthList.clear();
        heightList.clear();
        widthList.addAll(Arrays.asList(width.split(",")));
        heightList.addAll(Arrays.asList(height.split(",")));
        dynamicUrl.clear();
        dynamicUrl.addAll(urls);
        notifyDataSetChanged();
    }

    public List<String> getImageUrls(){
        // Returns the live list rather than a copy.
        return dynamicUrl;
    }

    @Override
    public int getCount() {
        return dynamicUrl.size();
    }

    @Override
    public String getItem(int position) {
        return dynamicUrl.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String itemDynamicUrl = dynamicUrl.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_grid_dynamic, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Cells are sized on every bind, so a recycled view takes the size of the current image
        // count.
        holder.OnInit(convertView);
        holder.SetData(itemDynamicUrl, position);
        return convertView;
    }

    private class ViewHolder {

        private String Url;
        @InjectView(R.id.dynamic_grid_item)
        ImageView dynamic_grid_item;
        private int position;
        public void OnInit(View view) {
            Injector.get().injectCtlHelper(this, view);
            dynamic_grid_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // A lone image gets a box two cell widths plus dip2px(context,5) wide. With
            // metricsSize 948 and 15 for the extra, that is 647. A landscape image becomes 647 by
            // 582, while a portrait or square one becomes 582 by 647.
            if (dynamicUrl.size()==1){
                ViewGroup.LayoutParams imgParams = dynamic_grid_item.getLayoutParams();
                if (imgParams != null) {
                    int width = (metricsSize/3)*2+DensityUtil.dip2px(context,5);
                    if (widthList!=null&&heightList!=null){
                        // A null entry gives a square box, and empty strings leave the params as
                        // they were.
                        if (widthList.get(0)!=null&&heightList.get(0)!=null){
                            if (!widthList.get(0).equals("")&&!heightList.get(0).equals("")){
                                if (Double.parseDouble(widthList.get(0)) > Double.parseDouble(heightList.get(0))){
                                    imgParams.width = width;
                                    imgParams.height = (int) (width*0.9);
                                }else {
                                    imgParams.width = (int) (width*0.9);
                                    imgParams.height = width;
                                }
                            }
                        }else {
                            imgParams.width = width;
                            imgParams.height = width;
                        }
                    }
                    dynamic_grid_item.setLayoutParams(imgParams);
                }
            }else {
                // Two or more images take square cells of a third of metricsSize each.
                ViewGroup.LayoutParams imgParams = dynamic_grid_item.getLayoutParams();
                if (imgParams != null) {
                    imgParams.width = metricsSize / 3;
                    imgParams.height = metricsSize / 3;
                    dynamic_grid_item.setLayoutParams(imgParams);
                }
            }
        }

        public void SetData(String url, final int position) {
            this.Url = url;
            this.position = position;
            dynamic_grid_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer gets the whole URL list and the position captured at bind time.
                    ImageCheckDialog.Show(context, dynamicUrl, position);
                }
            });
            if (url != null) {
                try {
                    // The request appends a resize query with the cell edge in pixels, e.g.
                    // url?imageView2/1/w/316/h/316. A failure while starting the load is logged
                    // rather than thrown.
                    Glide.with(context).load(url+"?imageView2/1/w/"+(metricsSize/3)+"/h/"+(metricsSize/3))
                            .placeholder(R.drawable.glide_loading_pic).error(R.drawable.glide_failed_pic)
                            .into(dynamic_grid_item);
                } catch (Exception e){
                    Log.e(TAG, "SetData: "+e.getMessage());
                }
            }
        }
    }
}
