/*
 * Inflates a fixed item layout and keeps the object passed to UpdateContent without drawing
 * anything from it.
 */
package com.taldetra.ar.fancytrip.view.widget.layoutFancy;

import android.app.Activity;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.Injector;

/*
*
*攻略详情界面的全局适配源
*
*/
public class StrategyNode extends StrategyHolder {

    private Object dataObj = null;

    public StrategyNode(Activity activity)
    {
        super();
        setViewLaunch(activity,R.layout.item_scenic_spot_layout);
        Injector.get().injectCtlHelper(this, rootView);
    }


    @Override
    public void UpdateContent(Object data) {
        dataObj = data;
    }
}
