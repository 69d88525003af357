/*
 * Fragment base whose onCreateView returns null, so a subclass must override it to show anything;
 * refresh and clear are empty hooks, and gotoActivity hands navigation to the app controller.
 */
package com.taldetra.ar.fancytrip.view.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldetra.ar.fancytrip.app.AppController;

public class BaseFragment extends Fragment {

    protected Activity currentActivity = null;
    protected View currentView = null;
    private String srcIntentName = "";


    public View getCurrentView() {
        return currentView;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }


    public void refresh() {
    }

    public void clear() {
    }

    protected void LaunchIntent(Intent intent) {
    }

    protected void gotoActivity(Class c, Bundle dataBundle) {
        try {
            // getActivity is null once the fragment is detached; any exception from the call is
            // printed, not thrown.
            AppController.GetAppController().GotoActivity(this.getActivity(), c, dataBundle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
