/*
 * Pages a list of image URLs in a ViewPager, one zoomable PhotoView per page loaded through Glide,
 * and forwards every tap on a photo to the OnPhotoViewClick callback given at construction.
 * setImageUrls replaces the whole list and notifies the pager. Because getItemPosition answers
 * POSITION_NONE, each change makes the pager destroy and rebuild every page. instantiateItem adds
 * the inflated page to the container and returns that same view as the page key, which
 * isViewFromObject matches by identity and destroyItem removes.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.view.interfaceAll.OnPhotoViewClick;
import com.taldetra.ar.fancytrip.view.utils.DensityUtil;
import com.taldetra.ar.fancytrip.view.utils.WindowManagerUtils;

import fancyTrip.library.PhotoView.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class CheckViewPagerAdapter extends PagerAdapter {
    Activity context;
    OnPhotoViewClick onPhotoViewClick;
    private List<String> imageUrls = null;

    public CheckViewPagerAdapter(Activity context, OnPhotoViewClick onPhotoViewClick) {
        this.context = context;
        this.onPhotoViewClick = onPhotoViewClick;
        imageUrls = new ArrayList<String>();
    }
    /**
     * Copies the given URLs into the adapter's own list, so later changes to the caller's list
     * have no effect until the next call; the argument must not be null, since addAll would throw.
     */
    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls.clear();
        this.imageUrls.addAll(imageUrls);
        this.notifyDataSetChanged();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so identity is the whole
        // test.
        return view == object;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Treats every existing page as gone, so after notifyDataSetChanged no page keeps an old
        // URL at a shifted position.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //实例化滑动的条目
        final View clipeitem_layout = context.getLayoutInflater().inflate(R.layout.item_check_pager, container, false);
        String imageUrl = imageUrls.get(position);
        PhotoView image_check_view = (PhotoView) clipeitem_layout.findViewById(R.id.image_check_view);
        // Turns on the PhotoView gestures and limits zoom to a scale factor of 3.
        image_check_view.enable();
        image_check_view.setMaxScale(3f);
        Glide.with(context).load(imageUrl).placeholder(R.drawable.glide_loading_pic).error(R.drawable.glide_failed_pic).into(image_check_view);
        image_check_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPhotoViewClick.onPhotoViewClickListener();
            }
        });
        Log.e("--", "instantiateItem: " + imageUrl);
        // The page must be attached to the container before it is returned; the pager only tracks
        // the key and would show nothing otherwise.
        container.addView(clipeitem_layout);//添加一页到ViewPager
        //返回条目
        return clipeitem_layout;
    }

    /**
     * Sizes an image view to the screen width minus 20dp (converted by DensityUtil), with height
     * chosen to keep the width/height ratio; for a 800x400 image the ratio is 2, so on a
     * 1080px-wide screen where 20dp is 60px the view becomes 1020 by 510.
     */
    private void setViewParam(ImageView imageView, float width, float height) {
        float ImageScale = width / height;
        Log.e("setViewParam", "setViewParam: " + ImageScale);
        DisplayMetrics displayMetrics = WindowManagerUtils.setViewHeightByWindowManager(context);
        float dispWidth = (displayMetrics.widthPixels - DensityUtil.dip2px(context, 20));
        float dispHeight = (displayMetrics.widthPixels - DensityUtil.dip2px(context, 20)) / ImageScale;
        Log.e("setViewParam", "setViewParam: " + dispWidth + "/" + dispHeight);
        ViewGroup.LayoutParams linearParams = imageView.getLayoutParams();
        // Without layout params the view keeps its size and only the same null params are set
        // back.
        if (linearParams != null) {
            linearParams.width = (int) dispWidth;
            linearParams.height = (int) dispHeight;
        }
        imageView.setLayoutParams(linearParams);
        Log.e("setViewParam", "setViewParam: " + linearParams.width + "/" + linearParams.height);
    }
}
