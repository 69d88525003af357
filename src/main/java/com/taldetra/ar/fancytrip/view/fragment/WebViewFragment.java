/*
 * Base fragment that inflates a subclass's layout and finds the browser in it, then pauses,
 * resumes and destroys that browser with the fragment's lifecycle. mIsWebViewAvailable is true
 * only between onCreateView and onDestroyView, so getWebView returns null while no view exists.
 * The browser object itself lives until onDestroy.
 */
package com.taldetra.ar.fancytrip.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youzan.androidsdk.basic.YouzanBrowser;

/**
 * 含有YouzanBrowser的Fragment基类：子类通过getLayoutId和getWebViewId给出布局和浏览器的id，
 * 浏览器随Fragment的生命周期暂停、恢复和销毁。
 */
public abstract class WebViewFragment extends Fragment {
    private YouzanBrowser mWebView;
    private boolean mIsWebViewAvailable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is created again for the same fragment, the browser from the old view is
        // destroyed before a new one is found.
        if (mWebView != null) {
            mWebView.destroy();
        }
        View contentView = inflater.inflate(getLayoutId(), container, false);
        mWebView = (YouzanBrowser) contentView.findViewById(getWebViewId());
        // Set after the lookup; if the id is not in the layout, mWebView is null and getWebView
        // returns null anyway.
        mIsWebViewAvailable = true;
        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        // The browser resumes before the fragment's own resume runs.
        if (mWebView != null) {
            mWebView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The browser is kept here and destroyed only in onDestroy or on the next onCreateView.
        mIsWebViewAvailable = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * 视图存在时返回浏览器，否则返回null
     */
    public YouzanBrowser getWebView() {
        return mIsWebViewAvailable ? mWebView : null;
    }

    /**
     * 浏览器在布局中的id
     */
    protected abstract int getWebViewId();

    /**
     * Fragment的布局id
     */
    protected abstract int getLayoutId();

    /**
     * 返回键：网页处理了返回时为true
     */
    public abstract boolean onBackPressed();
}
