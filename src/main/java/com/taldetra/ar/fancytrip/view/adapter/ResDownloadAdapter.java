/*
 * Lists DuplicateBridge entries whose scene resources can be downloaded in the background. Each
 * row is run by an ItemHelper that shows the name and description and either an update button or a
 * progress bar. The helper starts a download when the button is tapped. Each helper owns a
 * UIResTaskHandler, which is attached to the data through setUiHandler so progress and completion
 * update that row. getView detaches the view's previous helper before binding a new one, and
 * mMapItems keeps the latest helper per data id.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bridges.DuplicateBridge;
import com.taldetra.ar.fancytrip.resource.ResDownloadTask;
import com.taldetra.ar.fancytrip.resource.ResNodeInfo;
import com.taldetra.ar.fancytrip.resource.UIResTaskHandler;
import com.taldetra.ar.fancytrip.view.base.ViewAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//后台资源级的更新下载
public class ResDownloadAdapter extends ViewAdapter 
{
	/**
	 * The caller's list is kept as it is, not copied. getCount treats a null list as empty.
	 */
	private List<DuplicateBridge>	mDataList;//要显示的数据列表
	/**
	 * Filled in getView and keyed by data id. A later helper for the same id replaces the earlier
	 * one.
	 */
	private Map<Long,ItemHelper>	mMapItems=new HashMap<Long, ItemHelper>();
	/**
	 * 显示后台下载更新的场景元素的资源数据
	 * @param lst 显示的数组列表
	 */
	public ResDownloadAdapter(AppCompatActivity context,List<DuplicateBridge> lst) 
	{
		currentActivity = context;
		mDataList=lst;
	}
	
	@Override
	public int getCount()
	{
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The view is reused, but a new ItemHelper is injected and bound on every call and kept as
		// the view's tag. The view's previous item stops updating it; that item's own row takes its
		// progress again when it is shown.
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(currentActivity).inflate(R.layout.layout_res_download_item, null);
		}
		// The old handler is detached only if it is still the one attached to its data, so a
		// handler set later by another helper for the same data is left alone.
		ItemHelper	oldHelper=(ItemHelper)convertView.getTag();
		if(oldHelper!=null&&oldHelper.mData.getUiHandler()==oldHelper.handler)
			oldHelper.mData.setUiHandler(null);
		DuplicateBridge info = mDataList.get(position);
		ItemHelper	itemHelper=new ItemHelper();
		itemHelper.OnInit(info,convertView);
		convertView.setTag(itemHelper);
		mMapItems.put(info.id, itemHelper);
		return convertView;
	}
	
	@Override
	public long getItemId(int position) 
	{
		return mDataList.get(position).id;
	}
	@Override
	public Object getItem(int position) 
	{
		return mDataList.get(position);
	}
	/**
	 * 每项的显示与控制辅助类
	 * <p> 更新Item项的
	 */
	public class ItemHelper
	{
		private DuplicateBridge			mData=null;
		@InjectView(R.id.res_download_item_icon)
		private ImageView				img_icon;
		@InjectView(R.id.res_download_item_name)
		private TextView 				txt_name;
		@InjectView(R.id.res_download_item_desc)
		private TextView				txt_desc;
		@InjectView(R.id.res_download_item_dlprocess)
		private ProgressBar				bar_process;
		@InjectView(R.id.res_download_item_btn_update)
		private Button					btn_update;
		
		private UIResTaskHandler		handler;
		
		public void OnInit(DuplicateBridge data,View view)
		{
			Injector.get().injectCtlHelper(this, view);
			// The range is 0–100 to match the scaling in UpdateProcessBar.
			bar_process.setMax(100);
			mData=data;
			btn_update.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					OnStartDownloadHandler();
				}
			});
			
			// Built for every helper, and attached to mData when a download starts or the row shows
			// one that runs.
			handler=new UIResTaskHandler(new UIResTaskHandler.UIResTaskListener()
			{
				public void dloadFileComplete(ResNodeInfo rinfo, boolean isCompleted)
				{
				}
				public void dloadProcess(long currentSize, long totalSize) 
				{
					// Each progress callback redraws the bar from the data's own progress value;
					// the byte counts passed in are not used.
					if(mData!=null)
						UpdateProcessBar();
				}
				public void dloadComplete(ResDownloadTask task) 
				{
					DloadCompleted();
				}
			});
			Update();
		}
		/*下载完成了，对界面元素进行刷新*/
		private void DloadCompleted()
		{
			// Detaching the handler stops callbacks to this row. Both controls are hidden, because
			// nothing is left to download.
			mData.setUiHandler(null);
			btn_update.setVisibility(View.INVISIBLE);
			bar_process.setVisibility(View.INVISIBLE);
		}
		
		/*更新进度条*/
		private void UpdateProcessBar()
		{
			// The progress value is multiplied by 100 and truncated, so 0.427 gives 42.
			int value=(int)(100.0f*mData.getDloadProcess());
			bar_process.setProgress(value);
		}
		
		public void Update()
		{
			if(mData!=null)
			{
				// The id is shown first as a fallback name, and it is overwritten when data is
				// present.
				txt_name.setText(""+mData.id);
				if(mData.data!=null)
				{
					txt_name.setText(mData.data.name);
					txt_desc.setText(mData.data.desc);
				}
				// A download that is already running gets this row's handler, so the bar picks up
				// its progress.
				if(mData.getIsDownloading())
				{
					mData.setUiHandler(handler);
					btn_update.setVisibility(View.INVISIBLE);
					bar_process.setVisibility(View.VISIBLE);
					UpdateProcessBar();
				}else
				{
					// With no resources left to fetch, the row is shown as completed and both
					// controls are hidden.
					int dloadSize=mData.GetDloadResources().size();
					if(dloadSize<=0)
					{
						DloadCompleted();
					}else
					{//需要下载更新的
						btn_update.setVisibility(View.VISIBLE);
						bar_process.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		
		private void OnStartDownloadHandler()
		{
			if(mData!=null)
			{
				List<ResNodeInfo>	lst=mData.GetDloadResources();
				// The download starts only when there are resources. The handler is attached right
				// after starting, and the button is swapped for the progress bar.
				if(lst.size()>0)
				{
					mData.StartDloadResources();
					mData.setUiHandler(handler);
					bar_process.setVisibility(View.VISIBLE);
					btn_update.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
