/*
 * Shows a Youzan shop page in a YouzanBrowser supplied by the WebViewFragment base class through
 * getWebViewId and getLayoutId. onViewCreated binds the views, subscribes to the SDK's auth,
 * chooser, state and share events, and loads the shop page. Auth events start background threads
 * that call Controller.appUser login methods. Each thread posts the result string to
 * youzanMsgHandler, which parses it and syncs the resulting Youzan token into the browser.
 * Pull-to-refresh stays disabled until the SDK reports a page state, and file choosers started by
 * the page return through onActivityResult.
 */
package com.taldetra.ar.fancytrip.view.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.view.utils.StatusBarUtils;
import com.youzan.androidsdk.basic.YouzanBrowser;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsChooserEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.event.AbsStateEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;

public class YouzanFragment extends WebViewFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mRefreshLayout;
    private YouzanBrowser mView;
    private RelativeLayout youzan_status_bar_layout;
    private View youzan_status_bar_top;

    public static YouzanFragment newInstance(String param1) {
        return new YouzanFragment();
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setup views
        setupViews(view);

        // setup YouzanSDK
        setupYouzan();

        // call loadUrl
        mView.loadUrl("https://j.youzan.com/OhmlOY");

        // The no-argument Handler binds to the looper of the thread running onViewCreated. Parsing
        // and mView.sync therefore run there, not on the login threads.
        youzanMsgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A message with no payload is ignored, so a login call that yields null causes no
                // token sync.
                if (msg == null || msg.obj == null) {
                    return;
                }
                try {
                    // Code 1 (a startLogin result) and code 2 (a startLoginByInit result) are
                    // handled the same way; the code shows up only in the error line.
                    if (msg.what==1) {
                        Controller.appUser.ParseLogResult(msg.obj.toString());
                        mView.sync(Controller.appUser.getYouzanToken());
                    } else if (msg.what==2) {
                        Controller.appUser.ParseLogResult(msg.obj.toString());
                        mView.sync(Controller.appUser.getYouzanToken());
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    System.out.println("Parse Message Error ("+msg.what+")");
                }
            }
        };

    }

    private void setupViews(View contentView) {
        // mView is the browser created by the base class from getWebViewId, so setupViews must run
        // before setupYouzan subscribes on it.
        mView = getWebView();
        mRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.fragment_shopitem_swipe);
        youzan_status_bar_layout = (RelativeLayout) contentView.findViewById(R.id.youzan_status_bar_layout);
        youzan_status_bar_top = (View) contentView.findViewById(R.id.youzan_status_bar_top);
        StatusBarUtils.setStatusBarTheme(getActivity(),youzan_status_bar_top, R.color.white);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeColors(Color.BLUE, Color.RED);
        // default disable refreshing
        mRefreshLayout.setEnabled(false);
    }

    /**
     * 处理登录线程返回的结果，并同步有赞登录状态
     */
    private Handler youzanMsgHandler = null;

    /**
     * 通过subscribe方法订阅YouzanSDK的各类事件
     */
    private void setupYouzan() {
        mView.subscribe(new AbsAuthEvent() {

            @Override
            public void call(Context context, boolean needLogin) {
                // A logged-in user and a page that demands login both run startLogin and post code
                // 1. Otherwise startLoginByInit runs and posts code 2. Each call runs on a fresh
                // thread so the login work stays off the calling thread.
                if (Controller.appUser.IsLogin()) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String ret = Controller.appUser.startLogin();

                            Message loginmsg = Message.obtain();
                            loginmsg.what = 1;
                            loginmsg.obj = ret;
                            youzanMsgHandler.sendMessage(loginmsg); // 发送登录结果
                        }
                    }).start();

                } else if (needLogin) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String ret = Controller.appUser.startLogin();

                            Message loginmsg = Message.obtain();
                            loginmsg.what = 1;
                            loginmsg.obj = ret;
                            youzanMsgHandler.sendMessage(loginmsg); // 发送登录结果
                        }
                    }).start();

                } else {
                    // 普通登录
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String ret = Controller.appUser.startLoginByInit();

                            Message loginmsg = Message.obtain();
                            loginmsg.what = 2;
                            loginmsg.obj = ret;
                            youzanMsgHandler.sendMessage(loginmsg); // 发送登录结果
                        }
                    }).start();
                }
            }
        });

        mView.subscribe(new AbsChooserEvent() {
            @Override
            public void call(Context context, Intent intent, int requestCode) throws ActivityNotFoundException {
                // The request code from the SDK is passed through unchanged, so onActivityResult
                // can hand the matching result back to the browser.
                startActivityForResult(intent, requestCode);
            }
        });

        mView.subscribe(new AbsStateEvent() {
            @Override
            public void call(Context context) {
                // A state event stops any refresh spinner and turns pull-to-refresh on, which was
                // disabled in setupViews.
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setEnabled(true);
            }
        });

        mView.subscribe(new AbsShareEvent() {
            @Override
            public void call(Context context, GoodsShareModel data) {
                // 原生分享操作
                String content = data.getDesc() + data.getLink();

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, data.getTitle());
                // FLAG_ACTIVITY_NEW_TASK makes the share target start in a new task.
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
    }

    @Override
    protected int getWebViewId() {
        return R.id.fragment_shopitem_webview;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_youzan;
    }

    @Override
    public boolean onBackPressed() {
        // The result of the browser's own back navigation is returned as-is to whatever calls
        // onBackPressed.
        return getWebView().pageGoBack();
    }

    @Override
    public void onRefresh() {
        // A reload eventually produces a state event, which clears the spinner.
        mView.reload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results reach the browser; a cancelled chooser is dropped here.
        if (resultCode == Activity.RESULT_OK)
            mView.receiveFile(requestCode, data);
    }

}
