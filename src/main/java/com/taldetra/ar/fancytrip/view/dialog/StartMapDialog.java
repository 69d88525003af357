/*
 * Shows a dialog that offers navigation to one destination in whichever supported map apps are
 * installed. The constructor fetches the installed map apps from SystemUtil and keeps the
 * destination. onCreate binds the three app rows, registers this dialog as their click listener
 * and sets a row visible for each matching package name. onClick passes the stored destination to
 * the launcher for the tapped row and then closes the dialog.
 */
package com.taldetra.ar.fancytrip.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.view.utils.AppInfo;
import com.taldetra.ar.fancytrip.view.utils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class StartMapDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private LinearLayout map_start_gd_layout;
    private ImageView gd_app_icon;
    private TextView gd_app_name;
    private LinearLayout map_start_bd_layout;
    private ImageView bd_app_icon;
    private TextView bd_app_name;
    private LinearLayout map_start_gg_layout;
    private ImageView gg_app_icon;
    private TextView gg_app_name;
    /**
     * Replaced in the constructor; onCreate reads only its size and each entry's package name,
     * icon and nothing else.
     */
    private List<AppInfo> appInfos = new ArrayList<>();
    /**
     * The destination handed to whichever launcher runs; when it is null the launchers start
     * nothing, but the dialog still closes.
     */
    private LatLng stopMapLatLng;
    private TextView map_start_dismiss;

    public StartMapDialog(Context context, int themeResId, LatLng stopMapLatLng) {
        super(context, themeResId);
        this.context = context;
        this.stopMapLatLng = stopMapLatLng;
        // Taken once, at construction, so onCreate works from this snapshot rather than querying
        // the package list again.
        appInfos = SystemUtil.getInstalledMapApps(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be looked up after setContentView, so every findViewById below depends on
        // this call coming first.
        setContentView(R.layout.dialog_start_map);

        //高德地图
        map_start_gd_layout = (LinearLayout) findViewById(R.id.map_start_gd_layout);
        gd_app_icon = (ImageView) findViewById(R.id.gd_app_icon);
        gd_app_name = (TextView) findViewById(R.id.gd_app_name);
        //百度地图
        map_start_bd_layout = (LinearLayout) findViewById(R.id.map_start_bd_layout);
        bd_app_icon = (ImageView) findViewById(R.id.bd_app_icon);
        bd_app_name = (TextView) findViewById(R.id.bd_app_name);
        //谷歌地图
        map_start_gg_layout = (LinearLayout) findViewById(R.id.map_start_gg_layout);
        gg_app_icon = (ImageView) findViewById(R.id.gg_app_icon);
        gg_app_name = (TextView) findViewById(R.id.gg_app_name);

        map_start_dismiss = (TextView) findViewById(R.id.map_start_dismiss);

        //设置点击监听
        map_start_gd_layout.setOnClickListener(this);
        map_start_bd_layout.setOnClickListener(this);
        map_start_gg_layout.setOnClickListener(this);
        map_start_dismiss.setOnClickListener(this);


        // An empty list leaves every row at its layout visibility and only shows a long toast.
        if (appInfos.size() > 0) {
            Log.e("----", "onCreate: 安装了几个??" + appInfos.size());
            //按已安装的地图应用显示对应的入口
            for (AppInfo appInfo : appInfos) {
                // Matching is by exact package name, and each app sets only its own row. For
                // example, with the Baidu and Amap packages installed, both rows become visible
                // with the app's own icon, and any other package is skipped.
                if (appInfo.getPackageName().equals("com.baidu.BaiduMap")) {
                    //百度地图
                    Log.e("----", "onCreate:百度地图");
                    map_start_bd_layout.setVisibility(View.VISIBLE);
                    bd_app_icon.setImageDrawable(appInfo.getAppIcon());
                    bd_app_name.setText("百度地图");
                } else if (appInfo.getPackageName().equals("com.autonavi.minimap")) {
                    //高德地图
                    Log.e("----", "onCreate:高德地图");
                    map_start_gd_layout.setVisibility(View.VISIBLE);
                    gd_app_icon.setImageDrawable(appInfo.getAppIcon());
                    gd_app_name.setText("高德地图");
                } else if (appInfo.getPackageName().equals("com.google.android.apps.maps")) {
                    //谷歌地图
                    map_start_gg_layout.setVisibility(View.VISIBLE);
                    gg_app_icon.setImageDrawable(appInfo.getAppIcon());
                    gg_app_name.setText("谷歌地图");
                }
            }
        } else {
            //提示没有安装地图。
            Toast.makeText(context, "您未安装地图应用", Toast.LENGTH_LONG).show();
            Log.e("----", "onCreate: 未安装");
        }


    }


    /**
     * Dispatches on the clicked view id. The launch runs before dismiss, and dismiss runs even
     * when a launcher caught a failure, because the launchers handle their own exceptions.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_start_gd_layout:
                //高德地图
                startNative_Gaode(context, stopMapLatLng);
                dismiss();
                break;
            case R.id.map_start_bd_layout:
                startNative_Baidu(context, stopMapLatLng);
                dismiss();
                break;
            case R.id.map_start_dismiss:
                dismiss();
                break;
        }
    }

    /**
     * 调用高德地图
     */
    public void startNative_Gaode(Context context, LatLng loc) {
        // Builds a VIEW intent whose URI uses the androidamap navi scheme, with empty
        // sourceApplication and poiname. If startActivity throws, for example when no activity
        // handles the URI, the exception is caught and a short toast is shown.
        if (loc != null) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");
                Uri uri = Uri.parse("androidamap://navi?sourceApplication=" + "" + "&poiname=" +
                        "" + "&lat=" + loc.latitude + "&lon=" + loc.longitude +
                        "&dev=0&style=2");
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "地址解析错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 调用百度地图。
     */
    public void startNative_Baidu(Context context, LatLng loc) {
        // Does nothing when loc is null. A launch failure is caught and shown as a toast.
        if (loc != null) {
            try {
                Intent intent = new Intent();
                // Latitude comes before longitude, and coord_type=gcj02 names the coordinate
                // system, so (31.2, 121.5) gives destination=31.2,121.5. Unlike the Amap launcher,
                // no action or category is set on this intent.
                intent.setData(Uri.parse("baidumap://map/direction?region=&destination=" + loc.latitude + "," + loc.longitude + "&mode=driving&coord_type=gcj02"));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "地址解析错误", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
