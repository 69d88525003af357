/*
 * Shows a title block: UpdateContent casts the data to a StrategyDetailInfoNode and puts its data
 * string into the bound TextView.
 */
package com.taldetra.ar.fancytrip.view.widget.layoutFancy;

import android.app.Activity;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.StrategyDetailInfo;

/*
*
*攻略详情界面的标题类
*
*/
public class StrategyTitle extends StrategyHolder {

    @InjectView(R.id.text_content)
    private TextView textView;

    private Object dataObj = null;

    public StrategyTitle(Activity activity) {
        super();
        setViewLaunch(activity, R.layout.layout_strategy_item_title);
        Injector.get().injectCtlHelper(this, rootView);
    }


    @Override
    public void UpdateContent(Object data) {
        dataObj = data;
        StrategyDetailInfo.StrategyDetailInfoNode titleInfo = (StrategyDetailInfo.StrategyDetailInfoNode)dataObj;
        // Null data keeps whatever text the view already shows.
        if(titleInfo != null)
        {
            textView.setText(titleInfo.data);
        }
    }
}
