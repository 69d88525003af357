/*
 * Dialog base that a subclass fills by calling InitDialog with a layout id, which shows that
 * layout at the bottom of the screen at full width.
 */
package com.taldetra.ar.fancytrip.view.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.taldetra.ar.fancytrip.framework.Injector;

public class PopButtomDialog extends BaseDialog {
	
	protected View rootView;    // 整个控件的根布局元素
	
	public View getRootView() {
		return rootView;
	}
	
	public PopButtomDialog(Context context, int theme) {
		super(context, theme);
	}


	/**
	 * rootView, and so getRootView, stays null until a subclass calls this; the height wraps the
	 * inflated content.
	 */
	protected void InitDialog(Context context, int id){
		 rootView= LayoutInflater.from(context).inflate(id, null);
		 Window window = this.getWindow();
         window.setGravity(Gravity.BOTTOM);
         window.setContentView(rootView);    
         WindowManager.LayoutParams lp = window.getAttributes();
         lp.width = WindowManager.LayoutParams.MATCH_PARENT;
         lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
         window.setAttributes(lp);

         // 为控件元素设置事件
         Injector.get().injectCtlHelper(this, rootView);
	}
}
