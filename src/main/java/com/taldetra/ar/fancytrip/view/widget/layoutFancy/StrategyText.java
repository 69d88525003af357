/*
 * Shows a node's paragraph in the bound CBAlignTextView with the first line indented.
 */
package com.taldetra.ar.fancytrip.view.widget.layoutFancy;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.StrategyDetailInfo;

import fancyTrip.library.alignTextView.CBAlignTextView;

/*
*
*攻略详情页面用于展示天姿的文本类，继承自容器类
*
*/
public class StrategyText extends StrategyHolder {

    @InjectView(R.id.text_content)
    private CBAlignTextView textView;

    private Object dataObj = null;

    public StrategyText(Activity activity)
    {
        super();
        setViewLaunch(activity,R.layout.layout_strategy_item_text);
        Injector.get().injectCtlHelper(this, rootView);
    }


    @Override
    public void UpdateContent(Object data) {
        dataObj = data;
        StrategyDetailInfo.StrategyDetailInfoNode detailInfoNode = (StrategyDetailInfo.StrategyDetailInfoNode)dataObj;
        if(detailInfoNode != null)
        {
            // LeadingMarginSpan.Standard(86, 0) indents only the first line of each paragraph by
            // 86 px and leaves the other lines at 0. Because the span covers the whole text, every
            // paragraph in it gets the indent.
            SpannableString ss = new SpannableString(detailInfoNode.data);
            //首行缩进两个汉字 86像素
            ss.setSpan(
                    new LeadingMarginSpan.Standard(86, 0), 0,detailInfoNode.data.length() , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textView.setText(ss);
        }
    }
}
