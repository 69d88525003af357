/*
 * Backs a list of brand resources in which each row shows a logo, name, description and either an
 * action button or a ring progress bar. The caller loads rows with setBrandList, reports per-row
 * progress with setDownloadProgress, and receives button taps through ResourceClickDownload. Each
 * bind asks Controller.brandsPool whether the brand is downloaded to pick the button label and
 * background. If the progress map has an entry for the row, that entry then overrides the button
 * with the ring or with the finished state.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.model.bean.BrandsRequest;
import com.taldetra.ar.fancytrip.view.widget.RingProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceListAdapter extends BaseAdapter
{
    private Context context;
    /**
     * The adapter's own copy of the rows: setBrandList copies elements in rather than keeping the
     * caller's list.
     */
    private List<BrandsRequest.BrandList> brandLists = new ArrayList<>();
    private ResourceClickDownload resourceClickDownload;
    /**
     * Maps row position to download progress. No entry shows the button, any value except -1 hides
     * the button and shows the ring at that value, and -1 shows the button again in its downloaded
     * style.
     */
    private Map<Integer, Integer> downloadProgress = new HashMap<>();

    private class ViewHolder
    {
        ImageView brand_logo;
        TextView brand_name;
        TextView brand_details;
        Button downloading_resource;
        RingProgressBar progress_loading;
    }

    public ResourceListAdapter(Context context, ResourceClickDownload resourceClickDownload)
    {
        this.resourceClickDownload = resourceClickDownload;
        this.context = context;
    }

    /**
     * Only records the value; the row changes on its next bind, for example after
     * notifyDataSetChanged.
     */
    public void setDownloadProgress(int index, int progress)
    {
        downloadProgress.put(index, progress);
    }

    public void setBrandList(List<BrandsRequest.BrandList> brandLists)
    {
        // Clearing before addAll replaces the rows instead of appending, and the notify call makes
        // the list redraw its rows.
        this.brandLists.clear();
        this.brandLists.addAll(brandLists);
        this.notifyDataSetChanged();
    }

    public int getCount()
    {
        return brandLists.size();
    }

    public BrandsRequest.BrandList getItem(int position)
    {
        return brandLists.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder viewHolder;
        // Each brand id must be a decimal long string, because Long.parseLong reads it both here
        // at bind time and again at click time.
        final BrandsRequest.BrandList brandList = brandLists.get(position);
        // View-holder pattern: a new row inflates the layout once and caches its child views in
        // the tag, and a recycled row reuses them.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_brands_resource_layout, null);
            viewHolder.brand_logo = (ImageView) convertView.findViewById(R.id.brand_logo);
            viewHolder.brand_name = (TextView) convertView.findViewById(R.id.brand_name);
            viewHolder.brand_details = (TextView) convertView.findViewById(R.id.brand_details);
            viewHolder.downloading_resource = (Button) convertView.findViewById(R.id.downloading_resource);
            viewHolder.progress_loading = (RingProgressBar) convertView.findViewById(R.id.progress_loading);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (brandList != null)
        {
            // Concatenating with an empty string shows a null name or description as the text null
            // instead of throwing.
            viewHolder.brand_name.setText("" + brandList.name);
            viewHolder.brand_details.setText("" + brandList.desc);
            if (Controller.brandsPool.getDownloaded(Long.parseLong(brandList.id)))
            {
                viewHolder.downloading_resource.setBackgroundResource(R.color.fancy_trip_light_gray);
                viewHolder.downloading_resource.setText("开启AR");
            }
            else
            {
                viewHolder.downloading_resource.setText("下载");
                viewHolder.downloading_resource.setBackgroundResource(R.drawable.blue_btn_bg);
                viewHolder.downloading_resource.setTextColor(context.getResources().getColor(R.color.white));
            }
            // The downloaded state is read again at tap time, so a download that finishes after
            // the bind still reaches the callback as shouldAR true.
            viewHolder.downloading_resource.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (Controller.brandsPool.getDownloaded(Long.parseLong(brandList.id)))
                    {
                        resourceClickDownload.onDownloadClick(position, true, brandList);
                    }
                    else
                    {
                        resourceClickDownload.onDownloadClick(position, false, brandList);
                    }
                }
            });
            // Example: with the map holding {2: 45, 3: -1}, row 2 hides the button and shows the
            // ring at 45. Row 3 shows the button with the downloaded label and gray background.
            // Row 0 has no entry, so it shows the button as set above.
            if (downloadProgress.get(position) != null)
            {
                viewHolder.downloading_resource.setVisibility(View.GONE);
                viewHolder.progress_loading.setVisibility(View.VISIBLE);
                if (downloadProgress.get(position) != -1)
                {
                    viewHolder.progress_loading.setProgress(downloadProgress.get(position));
                }
                else
                {
                    viewHolder.downloading_resource.setVisibility(View.VISIBLE);
                    viewHolder.progress_loading.setVisibility(View.GONE);
                    viewHolder.downloading_resource.setBackgroundResource(R.color.fancy_trip_light_gray);
                    viewHolder.downloading_resource.setText("开启AR");
                }
            }
            else
            {
                viewHolder.downloading_resource.setVisibility(View.VISIBLE);
                viewHolder.progress_loading.setVisibility(View.GONE);
            }
            if (brandList.logo != null)
            {
                if (brandList.logo.file_url != null && brandList.logo.file_url.length() > 0)
                {
                    // Glide can throw when its context is already destroyed; the error is logged
                    // and the logo view keeps what it held.
                    try
                    {
                        Glide.with(context).load(brandList.logo.file_url)
                                .placeholder(R.drawable.glide_loading_pic).error(R.drawable.app_icon).into(viewHolder.brand_logo);
                    }
                    catch (Exception e)
                    {
                        Log.e("ResourceListAdapter", "getView: " + "You cannot start a load for a destroyed activity" + e.getMessage());
                    }
                }
            }
        }
        return convertView;
    }

    public interface ResourceClickDownload
    {
        /**
         * shouldAR is true when brandsPool reports the brand as downloaded at the moment of the
         * tap; point is the row position.
         */
        void onDownloadClick(int point, boolean shouldAR, BrandsRequest.BrandList ResourseAR);
    }
}
