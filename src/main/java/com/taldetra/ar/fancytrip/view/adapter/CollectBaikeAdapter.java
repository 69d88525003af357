/*
 * Lists Baike items in an AdapterView row by row: each row shows the title, the summary and a logo
 * loaded with Glide. SetData copies the given items into the adapter's own list and refreshes.
 * getView inflates a row only when none is recycled, keeps a ViewHolder in the row's tag, and lets
 * Injector fill the holder's fields from their @InjectView ids before the holder binds the item.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.CollectionBaiKeListInfo;
import com.taldetra.ar.fancytrip.view.base.ViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class CollectBaikeAdapter extends ViewAdapter {
    private List<CollectionBaiKeListInfo.Baike> baikeList = new ArrayList<CollectionBaiKeListInfo.Baike>();
    public CollectBaikeAdapter(AppCompatActivity activity) {
        this.currentActivity = activity;
    }
    /**
     * The argument must not be null; addAll would throw before the list is refreshed.
     */
    public void SetData(List<CollectionBaiKeListInfo.Baike> _list){
        baikeList.clear();
        baikeList.addAll(_list);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return baikeList.size();
    }

    @Override
    public CollectionBaiKeListInfo.Baike getItem(int i) {
        return baikeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they are not stable across SetData calls.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final CollectionBaiKeListInfo.Baike baike = baikeList.get(i);
        ViewHolder holder = null;
        // A new row is inflated and injected once; recycled rows reuse the holder stored in their
        // tag.
        if(view == null){
            view = View.inflate(currentActivity, R.layout.layout_collect_baike_item,null);
            holder = new ViewHolder();
            holder.OnInit(view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        holder.SetData(baike);
        return view;
    }
    private class ViewHolder{
        @InjectView(R.id.baike_des)
        private TextView baike_des;

        @InjectView(R.id.baike_logo)
        private ImageView baike_logo;

        @InjectView(R.id.baike_name)
        private TextView baike_name;
        public void OnInit(View view){
            // Must run before SetData, because the holder's view fields are only filled by this
            // injection.
            Injector.get().injectCtlHelper(this,view);
        }
        public void SetData(CollectionBaiKeListInfo.Baike baike){
            if(baike != null){
                // A null title or summary leaves the text the row already shows, which on a
                // recycled row is the previous item's.
                if(baike.title != null){
                    baike_name.setText(baike.title);
                }
                if(baike.summary != null){
                    baike_des.setText(baike.summary);
                }
                String logourl = "";
                if (baike != null && baike.logo != null) {
                    // Logos starting with "http" are used as they are; any other value is treated
                    // as a path and prefixed with AppSetting.Qiniu_Domain.
                    if (baike.logo.startsWith("http")) {
                        logourl = baike.logo;
                    } else {
                        logourl = AppSetting.Qiniu_Domain + baike.logo;
                    }
                }
                // A failure to start the load is logged and the row is returned without a new
                // image.
                try {
                    Glide.with(currentActivity).load(logourl).placeholder(R.drawable.glide_loading_pic).error(R.drawable.glide_failed_pic).into(baike_logo);
                } catch (Exception e) {
                    Log.e("Glide","You cannot start a load for a destroyed activity");
                }
            }
        }
    }
}
