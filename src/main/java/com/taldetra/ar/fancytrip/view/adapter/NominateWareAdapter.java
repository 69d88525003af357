/*
 * Shows each RecommendWare.Ware as a row of item_ware_layout. setList copies the wares into the
 * adapter's own list and refreshes. getView reuses recycled rows through a ViewHolder kept in the
 * tag. SetData fills in the price, description, a fixed "hot" label and the image.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.RecommendWare;
import com.taldetra.ar.fancytrip.view.base.ViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类推荐商品适配器
 */

public class NominateWareAdapter extends ViewAdapter {

    /**
     * The adapter's own copy of the wares, which is replaced as a whole on each setList.
     */
    private List<RecommendWare.Ware> wares = new ArrayList<>();

    public NominateWareAdapter(AppCompatActivity context) {
        currentActivity = context;
    }

    public void setList(List<RecommendWare.Ware> _wares) {
        this.wares.clear();
        this.wares.addAll(_wares);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return wares.size();
    }

    @Override
    public RecommendWare.Ware getItem(int position) {
        return wares.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the ware's id, not its position.
        return wares.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendWare.Ware ware = wares.get(position);
        ViewHolder holder;
        // Only a new row is inflated and injected. A recycled row gets its holder back from the
        // tag.
        if (convertView == null) {
            convertView = View.inflate(currentActivity, R.layout.item_ware_layout, null);
            holder = new ViewHolder();
            holder.OnInit(convertView);
            convertView.setTag(holder);
        } else {
            //拿到对应的缓存
            holder = (ViewHolder) convertView.getTag();
        }
        holder.SetData(ware);
        return convertView;
    }

    private class ViewHolder {
        private RecommendWare.Ware ware;
        @InjectView(R.id.ware_icon)
        ImageView icon;             // 商品图片
        @InjectView(R.id.ware_price)
        TextView priceText;         // 商品价格
        @InjectView(R.id.ware_content)
        TextView contentText;       // 商品信息
        @InjectView(R.id.hot_text)
        TextView hotText;           // 热卖

        public void OnInit(View view) {
            Injector.get().injectCtlHelper(this, view);
        }

        public void SetData(RecommendWare.Ware _ware) {
            ware = _ware;
            String price = "￥";

            // 价格
            if (ware.price != null && !ware.price.isEmpty()) {
                price+=ware.price;
            } else {
                price+=" 0";
            }
            priceText.setText(price);

            // 介绍
            String content = "商家太懒了，什么都没留下";
            if (ware.content != null && !ware.content.isEmpty()) {
                content = ware.content;
            }
            contentText.setText(content);

            String logoUrl = "";
            // Prices and logos without an "http" prefix are joined to AppSetting.Qiniu_Domain. A
            // missing logo leaves the URL empty.
            if (ware != null && ware.logo != null) {
                if (ware.logo.startsWith("http")) {
                    logoUrl = ware.logo;
                } else {
                    logoUrl = AppSetting.Qiniu_Domain + ware.logo;
                }
            }
            // 标签
            hotText.setText("热卖");
            // 商品图片
            Glide.with(currentActivity)
                    .load(logoUrl)
                    .placeholder(R.drawable.glide_loading_pic)
                    .error(R.drawable.glide_failed_pic)
                    .into(icon);
        }
    }
}
