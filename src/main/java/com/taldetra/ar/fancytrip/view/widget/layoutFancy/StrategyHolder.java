/*
 * Base for the blocks of a strategy detail page: a subclass inflates its layout into rootView,
 * then fills it through UpdateContent, which does nothing here.
 */
package com.taldetra.ar.fancytrip.view.widget.layoutFancy;

import android.app.Activity;
import android.view.View;

/*
*
*试图控件的容器类
*
*/
public class StrategyHolder {

    protected View rootView = null;

    public View getRootView(){return rootView;}

    public void setViewLaunch(Activity context,int layoutId)
    {
        rootView = context.getLayoutInflater().inflate(layoutId,null);
    }

    public void UpdateContent(Object data){

    }
}
