/*
 * Shows the picked images for a new post as a grid of square tiles, with an "add" tile
 * (PublishImageInfo(true), isLast) at the end. One add-tile instance is appended while there are
 * fewer than nine entries, and it is put back after a delete. Tapping the add tile calls
 * publishAddImg, and tapping an image calls publishDetailsImg. Delete removes the entry here, then
 * calls publishRemoveImg and refreshes. Each tile is a third of the screen width minus 40dp.
 * getPublishImageInfos, getHight and getWight give the picked items and their comma-joined sizes.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.PublishImageInfo;
import com.taldetra.ar.fancytrip.view.interfaceAll.PublishGridCallBack;
import com.taldetra.ar.fancytrip.view.utils.DensityUtil;

import fancyTrip.library.MatisseLibrary.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

public class PublishDynamicGridAdapter extends BaseAdapter {

    public static String TAG = "PublishDynamicGridAdapter";

    private List<PublishImageInfo> publishImageInfos = new ArrayList<PublishImageInfo>();
    private Context context;
    private PublishGridCallBack gridCallBack;
    /**
     * Usable grid width: the screen width minus 40dp. If the screen is 1080px and 40dp is 120px,
     * this is 960, and each tile is 320.
     */
    private int metricsSize = 0;
    /**
     * The single add tile. The same instance is reused so that the contains checks can find it.
     */
    private PublishImageInfo imageInfo;

    public PublishDynamicGridAdapter(Context context, DisplayMetrics metrics, PublishGridCallBack gridCallBack) {
        this.context = context;
        this.gridCallBack = gridCallBack;
        metricsSize = metrics.widthPixels - DensityUtil.dip2px(context, 40);
        // The grid starts with only the add tile, so one tile is shown before any image is picked.
        imageInfo = new PublishImageInfo(true);
        publishImageInfos.add(imageInfo);
    }

    public int getItemSize(){
        return metricsSize/3;
    }

    //向适配器添加数据
    public void setPublishImage(List<PublishImageInfo> imageInfos) {
        publishImageInfos.clear();
        publishImageInfos.addAll(imageInfos);
        // The add tile is appended only while there are fewer than nine entries. Eight images give
        // nine tiles; nine images leave no add tile.
        if (publishImageInfos.size() < 9) {
            publishImageInfos.add(imageInfo);
        }
        notifyDataSetChanged();
    }

    //返回适配器存储的数据
    public ArrayList<Item> getPublishImageInfos() {
        ArrayList<Item> items = new ArrayList<>();
        for (PublishImageInfo imageInfo : publishImageInfos) {
            // The add tile and entries without an itemImage are skipped.
            if (!imageInfo.isLast&&imageInfo.itemImage!=null) {
                items.add(imageInfo.itemImage);
            }
        }
        return items;
    }

    //返回适配器存储的数据
    public String getHight() {
        String h="";
        // Reads the first N entries of the internal list, where N is the number of exported items.
        // The last value gets no comma, so heights 800 and 600 give "800,600". getWight builds
        // widths the same way.
        for (int i =  0; i <getPublishImageInfos().size() ; i++) {
            String s=i==getPublishImageInfos().size()-1 ? "" : ",";
            h+=publishImageInfos.get(i).imageHeight+s;
        }
        return h;
    }

    //返回适配器存储的数据
    public String getWight() {
        String h="";
        for (int i =  0; i <getPublishImageInfos().size() ; i++) {
            String s=i==getPublishImageInfos().size()-1 ? "" : ",";
            h+=publishImageInfos.get(i).imageWidth+s;
        }
        return h;
    }

    @Override
    public int getCount() {
        return publishImageInfos.size();
    }

    @Override
    public PublishImageInfo getItem(int position) {
        return publishImageInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, because entries have no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PublishImageInfo publishImageInfo = publishImageInfos.get(position);
        ViewHolder holder;
        // Injection and the click listeners are set up once per new view. A recycled view reuses
        // its holder.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_grid_publish_dynamic, null);
            holder = new ViewHolder();
            holder.OnInit(convertView);
            convertView.setTag(holder);
        } else {
            //拿到对应的缓存
            holder = (ViewHolder) convertView.getTag();
        }
        holder.SetData(publishImageInfo, position);
        return convertView;
    }

    private class ViewHolder {
        private PublishImageInfo publishImageInfo;
        /**
         * The position of the entry last bound to this holder. The listeners read it when they are
         * clicked.
         */
        private int position;
        @InjectView(R.id.item_grid_img)
        ImageView item_grid_img;
        @InjectView(R.id.item_grid_delete)
        ImageView item_grid_delete;
        @InjectView(R.id.item_image_layout)
        RelativeLayout item_image_layout;

        public void OnInit(View view) {
            Injector.get().injectCtlHelper(this, view);
            // The listeners are created once, but they read publishImageInfo and position from the
            // holder when clicked. They therefore act on whatever SetData bound last.
            item_grid_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (publishImageInfo.isLast) {
                        gridCallBack.publishAddImg(publishImageInfos);
                    } else {
                        gridCallBack.publishDetailsImg(publishImageInfos, position);
                    }
                }
            });

            item_grid_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is removed by its bound position. If the list was full at nine
                    // with no add tile, removing one leaves eight and the add tile comes back at
                    // the end.
                    if(publishImageInfos.contains(publishImageInfo)){
                        publishImageInfos.remove(position);
                        if (!publishImageInfos.contains(imageInfo)) {
                            publishImageInfos.add(imageInfo);
                        }
                        gridCallBack.publishRemoveImg(position);
                        notifyDataSetChanged();
                    }
                }
            });

            //设置每项图片区域的大小
            ViewGroup.LayoutParams imgParams = item_image_layout.getLayoutParams();
            if(imgParams!=null){
                imgParams.width = metricsSize/3;
                imgParams.height = metricsSize/3;
                item_image_layout.setLayoutParams(imgParams);
            }
        }

        public void SetData(PublishImageInfo publishImageInfo, int position) {
            this.publishImageInfo = publishImageInfo;
            this.position = position;

            // The delete icon is hidden on the add tile and shown on every image tile.
            if (publishImageInfo.isLast) {
                item_grid_delete.setVisibility(View.GONE);
            }else{
                item_grid_delete.setVisibility(View.VISIBLE);
            }

            if (publishImageInfo != null) {
                if (publishImageInfo.isLast) {
                    try {
                        // The add icon is inset by 20% of the tile size: a 320px tile gets 64px of
                        // padding on each side.
                        int imgp = (int) (metricsSize / 3 * 0.2);
                        item_image_layout.setPadding(imgp,imgp,imgp,imgp);
                        Glide.with(context).load(R.drawable.ic_publish_add_img)
                                .into(item_grid_img);
                    } catch (Exception e) {
                        Log.e(TAG, "SetData: " + e.getMessage());
                    }
                } else {
                    if (publishImageInfo.itemImage != null) {
                        try {
                            // Padding is reset because a recycled view may have been the padded
                            // add tile.
                            item_image_layout.setPadding(0,0,0,0);
                            Glide.with(context).load(publishImageInfo.itemImage.getContentUri())
                                    .into(item_grid_img);
                        } catch (Exception e) {
                            Log.e(TAG, "SetData: " + e.getMessage());

                        }
                    }

                }
            }
        }
    }
}
