/*
 * Shows recommended specials, each row with a title, description, main image and three part
 * images. SetData swaps in the list, and getView binds rows through a view holder. Each image tap
 * opens the strategy detail screen for the manual id at the matching index of the special's
 * comma-separated manuals string.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.os.Bundle;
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
import com.taldetra.ar.fancytrip.model.bean.RecommendSpecial;
import com.taldetra.ar.fancytrip.view.activity.StrategyDetailActivity;
import com.taldetra.ar.fancytrip.view.base.ViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SpecialListAdapter extends ViewAdapter {

	private List<RecommendSpecial.Special> dataList;
	
	public SpecialListAdapter(AppCompatActivity context){
		dataList=new ArrayList<RecommendSpecial.Special>();
		this.currentActivity=context;
	}
	
	/**
	 * Null is ignored and the current rows stay; otherwise the caller's list itself is kept, not
	 * copied.
	 */
	public void SetData(List<RecommendSpecial.Special> _data){
		if(_data!=null){
			dataList=_data;
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RecommendSpecial.Special special=dataList.get(position);
		ViewHolder holder;
		if(convertView==null){
			convertView = View.inflate(currentActivity, R.layout.item_special_list_layout, null);
			holder = new ViewHolder();
			holder.OnInit(convertView);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		holder.SetData(special);
		return convertView;
	}
	/**
	 * list的ViewHodler
	 */
	private class ViewHolder{
		/**
		 * The holder is an inner class, so it can use the adapter's currentActivity and
		 * gotoActivity.
		 */
		@InjectView(R.id.special_item_title) TextView special_title;
		@InjectView(R.id.special_item_desc) TextView special_desc;
		@InjectView(R.id.special_item_main) ImageView main_strategy;
		@InjectView(R.id.special_item_part1) ImageView main_part1;
		@InjectView(R.id.special_item_part2) ImageView main_part2;
		@InjectView(R.id.special_item_part3) ImageView main_part3;
		private RecommendSpecial.Special specialData;
		private String[] allManualArray = null;

		/**
		 * Listeners are attached once per inflated row and read allManualArray only when tapped,
		 * so SetData on a recycled row retargets them without adding new ones. The injector must
		 * fill the four image views here, because they are dereferenced right after.
		 */
		public void OnInit(View view) {
			Injector.get().injectCtlHelper(this, view);
			this.main_strategy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each image needs the array to be longer than its index: with manuals "12,34"
					// only the main image and part 1 open anything.
					if(allManualArray == null || allManualArray.length <= 0) return ;
					gotoStrategyActivity(allManualArray[0]);
				}
			});

			this.main_part1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(allManualArray == null || allManualArray.length <= 1) return ;
					gotoStrategyActivity(allManualArray[1]);
				}
			});

			this.main_part2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(allManualArray == null || allManualArray.length <= 2) return ;
					gotoStrategyActivity(allManualArray[2]);
				}
			});

			this.main_part3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(allManualArray == null || allManualArray.length <= 3) return ;
					gotoStrategyActivity(allManualArray[3]);
				}
			});
		}

		public void SetData(RecommendSpecial.Special special) {
			this.specialData = special;
			// manuals and logo must be non-null. String.split drops trailing empty pieces, so
			// "12," yields one id. An empty middle piece, as in "12,,34", is stopped by the empty
			// check in gotoStrategyActivity.
			allManualArray = this.specialData.manuals.split(",");
			special_title.setText(this.specialData.name);
			special_desc.setText(this.specialData.desc);
			String imgUrl = "";
			// An http or https logo is used as it is; any other value is prefixed with
			// AppSetting.Qiniu_Domain. Only the main image is loaded.
			if (this.specialData.logo.startsWith("http:") || this.specialData.logo.startsWith("https:")) {
				imgUrl = this.specialData.logo;
			} else {
				imgUrl=AppSetting.Qiniu_Domain + this.specialData.logo;
			}

			Glide.with(currentActivity).load(imgUrl)
					.placeholder(R.drawable.glide_loading_pic)
					.error(R.drawable.glide_failed_pic)
					.into(main_strategy);
		}

		private void gotoStrategyActivity(String strategyId) {
			if(strategyId == null || strategyId.isEmpty()) return ;
			Bundle bundle = new Bundle();
			bundle.putString("StrategyID",strategyId);
			gotoActivity(StrategyDetailActivity.class,bundle);
		}
	}

}
