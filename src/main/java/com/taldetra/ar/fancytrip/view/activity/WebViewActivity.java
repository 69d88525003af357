/*
 * Shows a web page from the launch extras in an embedded WebView, and lets the user collect the
 * article or share it. onCreate injects the views, registers for two event messages, configures
 * the WebView, then passes the extras to UpdateContent. UpdateContent stores the article id, asks
 * the server for its collection status when a user is logged in, and loads the page URL. Tapping
 * the checkbox sends a collect request. Server answers come back to Exec as JSON, which updates
 * strategyStatus and the checkbox. onNewIntent runs UpdateContent again with the new extras, so a
 * reused instance shows the new article.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.HttpRequest.RequestAction;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.MessageDispatch;
import com.taldetra.ar.fancytrip.model.bean.CollectionStrategyInfo;
import com.taldetra.ar.fancytrip.model.bean.CollectionStrategyStatus;
import com.taldetra.ar.fancytrip.model.bridges.ShareBridge;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;
import com.taldetra.ar.fancytrip.view.dialog.ShareDialog;

import java.util.Map;

/**
 * Receives Constants.EventMsg events through Exec, but only for the two events InitView registers
 * with AddMessageHandler.
 */
public class WebViewActivity extends BaseActivity implements MessageDispatch.IMessageHandler<Constants.EventMsg> {
    @InjectView(R.id.webview_container)
    private WebView view_webview;
    @InjectView(R.id.dynamic_collection_size)
    private CheckBox dynamic_collection_size;
    @InjectView(R.id.dynamic_transmit_size)
    private TextView dynamic_transmit_size;
    /**
     * Set by UpdateContent from the KEY_ARTICLE_ID extra and sent as "cid" in both requests; it
     * stays null if that extra is absent.
     */
    private String articleId;

    /**
     * 页面收藏状态（默认未收藏）
     */
    private boolean strategyStatus = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview, "", false);
        Log.e("fancyOnBackPressed", "WebViewActivity-onCreate: ");
        // InitView has to run before UpdateContent, because UpdateContent uses view_webview, which
        // is only injected inside InitView.
        InitView();
        UpdateContent(getIntent().getExtras());
    }

    /**
     * Each payload is read through toString() as JSON. strategyStatus is the last confirmed
     * collection state, and both branches keep the checkbox in line with it.
     */
    @Override
    public void Exec(Constants.EventMsg event, Object param) {
        switch (event) {
            case doCollectionStrategy:
                Log.e("攻略", "Exec: " + param);
                if (param != null) {
                    CollectionStrategyInfo content = new Gson().fromJson(param.toString(), CollectionStrategyInfo.class);
                    // The request sent has no direction, so the local flag decides the outcome.
                    // For example, if strategyStatus is true, a success unchecks the box, shows
                    // the cancel toast, and flips the flag to false.
                    if (content.doCollection != null && content.doCollection.success) {
                        //是否收藏
                        if (strategyStatus) {
                            dynamic_collection_size.setChecked(false);
                            Toast.makeText(WebViewActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
                        } else {
                            dynamic_collection_size.setChecked(true);
                            Toast.makeText(WebViewActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                        }
                        strategyStatus = !strategyStatus;
                    } else {
                        // The click has already toggled the box, so a failed answer resets it to
                        // the last confirmed state.
                        dynamic_collection_size.setChecked(strategyStatus);
                        Toast.makeText(WebViewActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case doCollectionStrategyStatus:
                Log.e("百科状态", "Exec: " + param);
                if (param != null) {
                    //收藏状态
                    CollectionStrategyStatus content = new Gson().fromJson(param.toString(), CollectionStrategyStatus.class);
                    // Only a successful answer overwrites strategyStatus; otherwise the previous
                    // value stays, which is false on a fresh activity.
                    if (content != null && content.whetherCollection != null && content.whetherCollection.success) {
                        strategyStatus = content.whetherCollection.data;
                        if (strategyStatus) {
                            dynamic_collection_size.setChecked(true);
                        } else {
                            dynamic_collection_size.setChecked(false);
                        }
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * setIntent is needed because OnShareHandler reads getIntent(); without it, sharing would use
     * the previous article's extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("fancyOnBackPressed", "WebViewActivity-onNewIntent: ");
        setIntent(intent);
        UpdateContent(intent.getExtras());
    }

    private void registerMsgHandler(Constants.EventMsg msg) {
        AddMessageHandler(msg);
    }

    private void InitView() {
        // Injection comes first, since every later line dereferences an injected view.
        Injector.get(this).inject();
        registerMsgHandler(Constants.EventMsg.doCollectionStrategy);
        registerMsgHandler(Constants.EventMsg.doCollectionStrategyStatus);
        WebSettings webSettings = view_webview.getSettings();
        // 设置WebView是否启用JavaScript脚本执行。
        webSettings.setJavaScriptEnabled(true); // 为WebView启用JavaScript
        // 设置应用程序的DOM存储是否启用
        webSettings.setDomStorageEnabled(true);
        // 启用Web SQL数据库
        webSettings.setDatabaseEnabled(true);
        // 启用浏览器中的应用程序缓存
        webSettings.setAppCacheEnabled(true);
        String appCaceDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        // 配置应用程序缓存
        webSettings.setAppCachePath(appCaceDir);
        // 设置此属性，可任意比例缩放。大视图模式
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true); // 设置支持缩放变焦
        //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件
        //设置显示WebView的缩放工具（只在内置的缩放控制设置为真时有效）
        webSettings.setDisplayZoomControls(false); // 隐藏原生的缩放控件
        // 设置适应屏幕，布局方式，单列（适应屏幕：内容将自动缩放）
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //是否使用概览模式加载页面。当使用一个视图视图，载入页面太宽溢出屏幕显示
        webSettings.setLoadWithOverviewMode(true);

        view_webview.setHorizontalScrollBarEnabled(false);
        view_webview.setVerticalScrollBarEnabled(false);

        // Keeps the WebView hidden until loading is nearly done. At progress 50 it is INVISIBLE,
        // which still holds its layout space; at 99 or 100 it becomes VISIBLE.
        view_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 页面进度达到99%后才显示
                if (newProgress >= 99) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
        // 链接在当前WebView内打开
        view_webview.setWebViewClient(new WebViewClient() {
            // Loading the URL here and returning true keeps followed links inside this WebView
            // instead of letting the system hand them to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        //收藏
        dynamic_collection_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id of 0 is treated as logged out. Otherwise the id is sent as a string
                // along with the current articleId.
                if (Controller.appUser.GetUserId() != 0) {
                    StrategyDetailsCollection("" + Controller.appUser.GetUserId(), articleId);//收藏或取消收藏攻略
                } else {
                    // The click has toggled the CheckBox; nothing was collected, so it is put back.
                    dynamic_collection_size.setChecked(strategyStatus);
                    Toast.makeText(WebViewActivity.this, "未登录", Toast.LENGTH_SHORT).show();
                    gotoActivity(LoginActivity.class, null);
                }

            }
        });

        dynamic_transmit_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnShareHandler();
            }
        });


    }

    /**
     * 分享
     */
    private void OnShareHandler() {
        // Builds the share content from the same extras the page was loaded from. If there are no
        // extras, no dialog is shown, and any exception is only logged.
        ShareBridge shareBridge;
        try {
            shareBridge = new ShareBridge();
            if (getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();
                String web_url = bundle.getString("web_url");
                if (web_url != null)
                    shareBridge.url = web_url;
                if (bundle.getString("name") != null)
                    shareBridge.title = bundle.getString("name");
                // A remote logo URL is used when present; otherwise the share falls back to the
                // local path of a packaged resource.
                if (bundle.getString("logo") != null) {
                    shareBridge.photo_url = bundle.getString("logo");
                } else {
                    Uri uri = Uri.parse("android.resource://" + getPackageName() + "/2130837588");
                    shareBridge.photo_path = uri.getPath();
                }
                // A missing description falls back to a fixed default text.
                if (bundle.getString("desc") != null) {
                    shareBridge.desc = bundle.getString("desc");
                } else {
                    shareBridge.desc = "三时精选百科";
                }
                shareBridge.type = Constants.ShareContent.strategy;
                ShareDialog.Show(WebViewActivity.this, shareBridge, new ShareDialog.onShareComplete() {
                    @Override
                    public void onShareComplete() {
                        Toast.makeText(WebViewActivity.this, "分享成功", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Exception e) {
            Log.e("分享", "onClick: " + e.getMessage());
        }
    }

    /**
     * Does nothing for a null bundle. The status query is sent only when the user id is non-zero,
     * and the title is set and the page loaded only when web_url is both non-null and non-empty.
     */
    private void UpdateContent(Bundle bundle) {
        if (bundle != null) {
            articleId = bundle.getString(Constants.BundleKey.KEY_ARTICLE_ID);
            //查询当前攻略的收藏状态
            if (Controller.appUser.GetUserId() != 0) {
                StrategyCollectionStatus("" + Controller.appUser.GetUserId(), articleId);
            }
            if (bundle.getString("web_url") != null) {
                String web_url = bundle.getString("web_url");
                // An empty URL leaves the WebView on whatever it showed before.
                if (!web_url.isEmpty()) {
                    setTitleName("百科");
                    view_webview.loadUrl(web_url);
                }
            }
        }
    }

    /**
     * Sends the collect or uncollect request whose answer reaches Exec as doCollectionStrategy.
     * Without an appToken nothing is sent, so Exec gets no answer.
     */
    private void StrategyDetailsCollection(String userId, String CollectionId) {
        if (Controller.appUser.appToken != null) {
            // The map belongs to the shared RequestAction, so these puts replace the previous
            // call's uid and cid. Type "3" is the same for both requests in this activity.
            Map<String, Object> map = RequestAction.StrategyDetailsCollection.requestContent.getParameters();
            map.put("uid", userId);
            map.put("cid", CollectionId);
            map.put("type", "3");
            AppController.GetAppController().getRequest().sendGetRequest(RequestAction.StrategyDetailsCollection);

        }
    }

    /**
     * Asks for the article's current status, which arrives in Exec as doCollectionStrategyStatus.
     * Like the collect request, it is skipped when appToken is null.
     */
    private void StrategyCollectionStatus(String userId, String CollectionId) {
        if (Controller.appUser.appToken != null) {
            Map<String, Object> map = RequestAction.StrategyCollectionStatus.requestContent.getParameters();
            map.put("uid", userId);
            map.put("cid", CollectionId);
            map.put("type", "3");
            AppController.GetAppController().getRequest().sendGetRequest(RequestAction.StrategyCollectionStatus);
        }
    }

    /**
     * Passes the lifecycle on to the WebView; the null check covers a WebView that was never
     * injected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (view_webview != null)
            view_webview.onResume();//恢复WebView的页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page is reloaded first and then paused, so the WebView's pause takes effect after
        // the reload is requested.
        if (view_webview != null) {
            view_webview.reload();//刷新当前页面
            view_webview.onPause();//暂停WebView的页面
        }

    }

    @Override
    protected void onDestroy() {
        // After destroy the WebView must not be used again, so no code here touches it later.
        super.onDestroy();
        if (view_webview != null)
            view_webview.destroy();//销毁WebView页面
    }
}
