/*
 * Builds the member screen: a layout with task, guide, shop, more-shop and notice controls, plus
 * three task rows. InitView runs once per inflated view. It fills the @InjectView fields, makes
 * this fragment the click listener for five of them, and adds the rows. onClick maps each clicked
 * id to the activity opened through BaseFragment.gotoActivity.
 */
package com.taldetra.ar.fancytrip.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.view.activity.ShopsActivity;
import com.taldetra.ar.fancytrip.view.activity.TaskActivity;
import com.taldetra.ar.fancytrip.view.activity.VipNoticeActivity;
import com.taldetra.ar.fancytrip.view.activity.VipServiceGuideActivity;
import com.taldetra.ar.fancytrip.view.base.BaseFragment;

/**
 * 会员Fragment
 */
public class VipFragment extends BaseFragment implements View.OnClickListener{
    @InjectView(R.id.btn_taskmgr)
    private ImageView btn_taskmgr;
    @InjectView(R.id.btn_vipguide)
    private ImageView btn_vipguide;
    @InjectView(R.id.btn_shopmarket)
    private ImageView btn_shop;
    @InjectView(R.id.btn_more_shop)
    private ImageView btn_moreshop;
    @InjectView(R.id.tasks)
    private LinearLayout taskLayout;
    @InjectView(R.id.notices)
    private RelativeLayout re_notice;
    public static VipFragment newInstance(String param1) {
        return new VipFragment();
    }

    @Override
    public void onClick(View v) {
        // Both shop buttons open ShopsActivity, and an id outside these five does nothing.
        if (v.getId()==R.id.btn_taskmgr) {
            this.gotoActivity(TaskActivity.class ,null);
        } else if (v.getId()==R.id.btn_vipguide) {
            this.gotoActivity(VipServiceGuideActivity.class,null);
        } else if (v.getId()==R.id.btn_shopmarket) {
            this.gotoActivity(ShopsActivity.class,null);
        } else if (v.getId() == R.id.btn_more_shop) {
            this.gotoActivity(ShopsActivity.class,null);
        } else if (v.getId() == R.id.notices) {
            this.gotoActivity(VipNoticeActivity.class ,null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in currentView. Later calls only detach it from its previous
        // parent so it can be returned again without re-running InitView.
        if (currentView == null) {
            currentActivity = getActivity();
            currentView = currentActivity.getLayoutInflater().inflate(R.layout.fragment_vip, null);
            InitView();
        } else {
            ViewGroup parent = (ViewGroup) currentView.getParent();
            if (parent != null) {
                parent.removeView(currentView);
            }
        }
        return currentView;
    }

    private void InitView() {
        // The view fields are assigned only through @InjectView, so this must run before the
        // listeners are set on them.
        Injector.get(this).injectFragment();
        btn_shop.setOnClickListener(this);
        btn_taskmgr.setOnClickListener(this);
        btn_vipguide.setOnClickListener(this);
        btn_moreshop.setOnClickListener(this);
        re_notice.setOnClickListener(this);
        // Three copies of layout_vip_task_item are inflated with no parent and appended to
        // taskLayout in order. Because InitView runs only for a newly inflated view, the rows are
        // not added twice when the view is reused.
        for (int index=0; index<3;index++) {
            View view = currentActivity.getLayoutInflater().inflate(R.layout.layout_vip_task_item, null);
            taskLayout.addView(view);
        }



    }
}
