/*
 * Inflates the video item layout from an AppCompatActivity and keeps the object passed to
 * UpdateContent without using it.
 */
package com.taldetra.ar.fancytrip.view.widget.layoutFancy;

import android.support.v7.app.AppCompatActivity;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.Injector;

/*
*
*攻略详情页面的视频控件展示类
*
*/
public class StrategyVideo extends StrategyHolder {


    private Object dataObj = null;

    public StrategyVideo(AppCompatActivity activity)
    {
        super();
        setViewLaunch(activity,R.layout.layout_strategy_item_video);
        Injector.get().injectCtlHelper(this, rootView);
    }

    @Override
    public void UpdateContent(Object data) {
        dataObj = data;
    }
}
