/*
 * Drives the settings screen: it shows the app version, opens the about and guide screens, logs
 * the user out, and lets the user pick a location refresh interval. The interval is read from
 * shared preferences under "Location_Refresh_Step" with a default of "30". UpdateContent shows it
 * as text on btn_refreshopt, and OnConfirmCallBack shows it again once the picker dialog confirms
 * with tag 1. showPickerDialog builds the picker lazily, and dialogBottom shows it full width at
 * the bottom of the screen. InitView must run before UpdateContent, because the injected views are
 * null until Injector fills them.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;
import com.taldetra.ar.fancytrip.view.dialog.SettingPickerDialog;
import com.taldetra.ar.fancytrip.view.interfaceAll.DialogCallBack;
import com.taldetra.ar.fancytrip.view.utils.SPUtils;

public class AppOptionActivity extends BaseActivity implements DialogCallBack {
    @InjectView(R.id.appoption_btn_aboutus)
    /*关于我们*/
    private TextView btn_aboutus;
    @InjectView(R.id.appoption_service_guide)
    /*使用说明*/
    private TextView btn_guide;

    @InjectView(R.id.setting_txt_app_version)
    /*APP版本信息*/
    private TextView txt_appversion;

    @InjectView(R.id.appoption_exit_login)
    /*用户退出*/
    private TextView txt_btn_exit_login;

    @InjectView(R.id.appoption_btn_refreshopt)
    /*设置定位刷新频率*/
    private TextView btn_refreshopt;

    /**
     * Created on first use by showPickerDialog and kept for the activity's lifetime, so its
     * starting value is the step that was stored when it was first opened.
     */
    private SettingPickerDialog pickerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoption, "设置", false);
        LaunchIntent(getIntent());
        InitView();
        UpdateContent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LaunchIntent(intent);
        UpdateContent();
    }

    /**
     * Returns the versionName the package manager reports for this package. It returns an empty
     * string when that name is null or empty or the lookup throws; for example, a versionName of
     * "1.2" yields "1.2", which InitView shows as "v1.2".
     */
    public String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        return versionName;
    }

    private void InitView() {
        Injector.get(this).inject();
        // Needs the injection above, since txt_appversion is null before it; an empty version
        // leaves the label reading just "v".
        txt_appversion.setText("v" + getAppVersionName(this));
        btn_aboutus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(AboutUSActivity.class, null);
            }
        });
        btn_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(ServiceGuideActivity.class, null);
            }
        });
        txt_btn_exit_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logout clears the in-memory login flag and player info, blanks the stored
                // "Tourist_Login" preference, and then leaves the screen through
                // fancyOnBackPressed.
                Controller.appUser.SetLogin(false);
                Controller.appUser.playerInfo = null;
                SPUtils.saveString(AppOptionActivity.this, "Tourist_Login", "");
                fancyOnBackPressed();
            }
        });
    }

    @Override
    public void OnConfirmCallBack(Object confirm, int tag) {
        // The label refreshes only for tag 1 with a non-null result, and the value shown is
        // re-read from preferences rather than taken from confirm.
        if (tag == 1) {
            if (confirm != null) {
                String step = SPUtils.getString(this, "Location_Refresh_Step", "30");
                int stepInt = Integer.parseInt(step);
                btn_refreshopt.setText("" + stepInt);
            }
        }
    }

    public void showPickerDialog() {
        // The dialog is created once and reused on later clicks; it starts at the stored step.
        if (pickerDialog == null)
            pickerDialog = new SettingPickerDialog(this, SPUtils.getString(this, "Location_Refresh_Step", "30"), this);
        dialogBottom(pickerDialog, getWindowManager());
    }


    /**
     * Anchors the dialog at the bottom and makes it not cancelable by a touch outside. It sets the
     * width to the display width after show(); any exception from these window calls is logged
     * under "DialogUtil" and swallowed.
     */
    private static void dialogBottom(Dialog mDialog, WindowManager windowManager) {
        try {
            mDialog.getWindow().setGravity(Gravity.BOTTOM);
            // 点击Dialog外部不消失
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            // 设置宽度为屏宽、靠近屏幕底部。
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            lp.width = display.getWidth(); // 设置宽度
            mDialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
            Log.i("DialogUtil", "dialogBottom: " + e.getMessage());
        }
    }

    private void UpdateContent() {
        // Parsing and re-concatenating normalises the stored text, so "030" is shown as "30"; a
        // stored value that is not a decimal integer makes Integer.parseInt throw
        // NumberFormatException.
        String step = SPUtils.getString(this, "Location_Refresh_Step", "30");
        int stepInt = Integer.parseInt(step);
        btn_refreshopt.setText("" + stepInt);

        // Each UpdateContent call sets a fresh listener that replaces the previous one, so
        // re-running it from onNewIntent does not stack click handlers.
        btn_refreshopt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPickerDialog();
            }
        });
    }
}
