/*
 * Shows one image block of a strategy detail page. UpdateContent loads the node's url into the
 * bound ImageView with Glide. When the node carries size JSON, the view is capped to the screen
 * width and the matching height.
 */
package com.taldetra.ar.fancytrip.view.widget.layoutFancy;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.StrategyDetailInfo;
import com.taldetra.ar.fancytrip.view.activity.StrategyDetailActivity;
import com.taldetra.ar.fancytrip.view.utils.WindowManagerUtils;

/*
*
*攻略详情页面展示的图片类
*
*/
public class StrategyImage extends StrategyHolder {

    @InjectView(R.id.image_content)
    private ImageView imageView;

    private Activity activity = null;
    private Object dataObj = null;

    /**
     * Inflates before injecting, because the injection call receives rootView.
     */
    public StrategyImage(Activity activity)
    {
        super();
        this.activity = activity;
        setViewLaunch(activity,R.layout.layout_strategy_item_image);
        Injector.get().injectCtlHelper(this, rootView);
    }

    @Override
    public void UpdateContent(Object data) {
        dataObj = data;
        StrategyDetailInfo.StrategyDetailInfoNode detailInfoNode = (StrategyDetailInfo.StrategyDetailInfoNode)dataObj;
        if(detailInfoNode != null)
        {
            // A null or empty url leaves the view as it is, and no size is applied without an
            // image.
            if(detailInfoNode.data != null && !detailInfoNode.data.isEmpty())
            {
                Glide.with(activity).load(detailInfoNode.data).placeholder(R.drawable.glide_loading_pic).error(R.drawable.glide_failed_pic).into(imageView);

                if(detailInfoNode.param != null && !detailInfoNode.param.isEmpty())
                {
                    Gson parser = new Gson();
                    StrategyDetailActivity.ImageParam param = parser.fromJson(detailInfoNode.param, StrategyDetailActivity.ImageParam.class);
                    // Example: a param of 1000x500 on a 720 px wide screen caps the height at 360
                    // px. A height of 0 leaves the bounds untouched.
                    if(param.height != 0)
                    {
                        imageView.setAdjustViewBounds(true);
                        DisplayMetrics dm = WindowManagerUtils.setViewHeightByWindowManager(activity);
                        float displayWidth = (float) dm.widthPixels;
                        int calc_height = (int) (((float) param.height)*displayWidth/((float) param.width));
                        imageView.setMaxHeight(calc_height);
                        imageView.setMaxWidth((int) displayWidth);
                    }
                }
            }

        }
    }
}
