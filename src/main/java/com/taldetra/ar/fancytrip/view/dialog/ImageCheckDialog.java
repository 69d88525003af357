/*
 * Full-screen image viewer that pages through a list of image URLs in a ViewPager and opens at a
 * given index. The adapter gets this dialog as its OnPhotoViewClick, so tapping a photo dismisses
 * the viewer.
 */
package com.taldetra.ar.fancytrip.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.view.adapter.CheckViewPagerAdapter;
import com.taldetra.ar.fancytrip.view.interfaceAll.OnPhotoViewClick;

import java.util.ArrayList;
import java.util.List;

public class ImageCheckDialog extends Dialog implements OnPhotoViewClick {
    private Activity context;
    private ViewPager check_view_pager;
    private CheckViewPagerAdapter viewPagerAdapter;
    private int position;
    private List<String> urls = new ArrayList<>();

    public static void Show(Activity context, List<String> urls, int position) {
        ImageCheckDialog dialog = new ImageCheckDialog(context, R.style.Dialog_Fullscreen, urls, position);
        dialog.show();
    }

    public ImageCheckDialog(final Activity context, int themeResId, List<String> urls, int position) {
        super(context, themeResId);
        this.context = context;
        this.position = position;
        // Copies the caller's URLs into this dialog's own list, so later adds or removes on the
        // caller's list do not change the pager.
        this.urls.clear();
        this.urls.addAll(urls);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_check);
        check_view_pager = (ViewPager) findViewById(R.id.check_view_pager);
        viewPagerAdapter = new CheckViewPagerAdapter(context, this);
        check_view_pager.setAdapter(viewPagerAdapter);
        // URLs are set before setCurrentItem so the start index exists. ViewPager clamps an
        // out-of-range position into 0..count-1.
        viewPagerAdapter.setImageUrls(urls);
        check_view_pager.setCurrentItem(position);

    }

    @Override
    public void onPhotoViewClickListener() {
        dismiss();
    }
}
