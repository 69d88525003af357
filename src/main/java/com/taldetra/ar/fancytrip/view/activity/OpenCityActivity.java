/*
 * Lets the user pick a city, either from the list of open cities or from the current location, and
 * returns that choice to the caller. Both the choice and the checked row are kept in the shared
 * Controller.appOpenCityInfo. On the next opening, the list is loaded with the stored
 * checkedPositio so the earlier pick is shown as checked. Each pick goes through setResultForCity,
 * which serializes the city with Gson, sets the result and removes the activity from the app's
 * stack.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.openCityList;
import com.taldetra.ar.fancytrip.view.adapter.OpenCityAdapter;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;

/**
    客户端当前城市信息选择界面
 */
public class OpenCityActivity extends BaseActivity
{
    //列表展示所有的开放城市信息
    @InjectView(R.id.open_city_list)
    private ListView open_city_list;
    //当前所在地标题，没有当前位置信息时隐藏
    @InjectView(R.id.this_address_name)
    private TextView this_address_name;
    //当前所在地名称，没有当前位置信息时隐藏
    @InjectView(R.id.this_address_value)
    private TextView this_address_value;
    //开放城市列表适配器
    private OpenCityAdapter openCityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_city,"地点列表",false);
        // The @InjectView fields stay unbound until this call, so it must come before any use of
        // open_city_list or the two address views.
        Injector.get(this).inject();

        //设置地点列表
        openCityAdapter  =new OpenCityAdapter(this);
        open_city_list.setAdapter(openCityAdapter);
        open_city_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The choice is written into the shared Controller.appOpenCityInfo, not just this
                // activity, so it outlasts the screen and seeds the checked row when the list is
                // next built.
                Controller.appOpenCityInfo.checkedOpenCity=openCityAdapter.getItem(position); //设置当前选择的城市
                Controller.appOpenCityInfo.checkedPositio=position;

                openCityAdapter.checkPositionNotify(Controller.appOpenCityInfo.checkedPositio);  //列表选中符号更新

                setResultForCity(openCityAdapter.getItem(position));
            }
        });

        //点击当前所在地，选择当前位置并取消列表中的选中
        this_address_value.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Controller.appOpenCityInfo.checkedOpenCity=Controller.appOpenCityInfo.thisLocationAddress; //设置当前选择的城市
                // Passing -1 marks no row in the list, because the current location is not one of
                // the list items.
                openCityAdapter.checkPositionNotify(-1);
                setResultForCity(Controller.appOpenCityInfo.thisLocationAddress);
            }
        });

        //载入城市列表
        openCityAdapter.setOpenCitys(Controller.appOpenCityInfo.checkedPositio,Controller.appOpenCityInfo.appOpenCity);

        // With no known location, both the title and the value are hidden, so the location click
        // handler cannot be reached.
        if(Controller.appOpenCityInfo.thisLocationAddress!=null)
        {
            this_address_name.setVisibility(View.VISIBLE);
            this_address_value.setVisibility(View.VISIBLE);
            this_address_value.setText(Controller.appOpenCityInfo.thisLocationAddress.name);
        }
        else
        {
            this_address_name.setVisibility(View.GONE);
            this_address_value.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the chosen city back to the caller as JSON under the extra key "forCity", with result
     * code 132. The caller must read it with the same bean type. The result is set before
     * removeStackActivity is called.
     */
    public void setResultForCity(openCityList forCity)
    {
        Intent it=new Intent();
        Gson gson=new Gson();
        String cityStr=gson.toJson(forCity);
        it.putExtra("forCity",cityStr);
        setResult(132,it);
        AppController.GetAppController().activityController.removeStackActivity(this);
    }
}
