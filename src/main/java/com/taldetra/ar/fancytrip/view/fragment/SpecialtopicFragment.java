/*
 * Hosts a ViewPager of child fragments supplied by SpecialPagerAdapter. The inflated root is kept
 * in currentView and reused on later onCreateView calls, so the pager and its adapter are built
 * only once. newInstance serializes its argument to JSON under "strategyListInfo".
 */
package com.taldetra.ar.fancytrip.view.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.view.adapter.SpecialPagerAdapter;
import com.taldetra.ar.fancytrip.view.base.BaseFragment;

/**
 * 专题Fragment
 */
public class SpecialtopicFragment extends BaseFragment {
    private SpecialPagerAdapter pagerAdapter;
    private ViewPager special_pager_layout;
    public static SpecialtopicFragment newInstance(Object params) {
        SpecialtopicFragment fragment = new SpecialtopicFragment();
        Bundle args = new Bundle();
        args.putString("strategyListInfo", new Gson().toJson(params));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // currentView survives the fragment's view being torn down; the first call inflates and
        // initialises it.
        if (currentView == null) {
            currentActivity = getActivity();
            currentView = currentActivity.getLayoutInflater().inflate(R.layout.fragment_specialtopic, null);
            InitView();
        } else {
            // A reused view is detached from its old parent first, because Android throws
            // IllegalStateException when a view that already has a parent is added to another.
            ViewGroup parent = (ViewGroup) currentView.getParent();
            if (parent != null) {
                parent.removeView(currentView);
            }
        }
        return currentView;
    }

    private void InitView() {
        Injector.get(this).injectFragment();
        special_pager_layout = (ViewPager) currentView.findViewById(R.id.special_pager_layout);
        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        pagerAdapter = new SpecialPagerAdapter(getChildFragmentManager());
        special_pager_layout.setAdapter(pagerAdapter);
    }

}
