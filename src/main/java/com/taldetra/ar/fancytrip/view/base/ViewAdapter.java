/*
 * Base for list adapters that can open another screen through AppController, using the activity a
 * subclass stores when it is constructed.
 */
package com.taldetra.ar.fancytrip.view.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.BaseAdapter;

import com.taldetra.ar.fancytrip.app.AppController;

/**
 * 列表适配器基类。子类在构造时给 currentActivity 赋值，用它加载布局和跳转页面。
 */
public abstract class ViewAdapter extends BaseAdapter {

    protected AppCompatActivity currentActivity = null;

    /**
     * Passes the stored activity, the target class and the bundle to AppController; any exception,
     * including one from a still-null activity, is printed and swallowed.
     */
    protected void gotoActivity(Class c, Bundle dataBundle) {
        try {
            AppController.GetAppController().GotoActivity(currentActivity, c, dataBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
