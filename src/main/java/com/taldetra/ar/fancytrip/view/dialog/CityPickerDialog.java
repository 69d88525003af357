/*
 * Shows province, city and district wheels that cascade: changing a higher wheel refills every
 * wheel below it and resets them to their first entry. The data is read once from an asset JSON
 * file into the provinces list. Every lookup goes through the wheels' current indexes with bounds
 * checks, so missing or empty data gives empty wheels rather than a crash. On confirm the three
 * current items are handed to the callback, but only when all three resolve.
 */
package com.taldetra.ar.fancytrip.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calrafen.citywhellview.widget.CityPicker;
import com.calrafen.citywhellview.widget.OnValueChangedListener;
import com.calrafen.citywhellview.widget.adapters.ArrayPickerAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.model.bean.cityPicker.City;
import com.taldetra.ar.fancytrip.model.bean.cityPicker.District;
import com.taldetra.ar.fancytrip.model.bean.cityPicker.Province;
import com.taldetra.ar.fancytrip.view.interfaceAll.CityPickerCallBack;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 省/市/区三级滚轮选择。数据来自assets/province_data.json，"确定"时把选中的省、市、区交给CityPickerCallBack。
 */
public class CityPickerDialog extends Dialog implements View.OnClickListener, OnValueChangedListener {
    private static final String TAG = "CityPickerDialog";
    /**
     * Asset file name, opened through the context's AssetManager; it must parse as a JSON array of
     * Province objects.
     */
    private static final String CITY_DATA = "province_data.json";

    /**
     * Kept for asset access and for building the wheel adapters.
     */
    private Context context;
    private CityPickerCallBack callBack;
    private CityPicker city_picker_province;
    private CityPicker city_picker_city;
    private CityPicker city_picker_district;
    private TextView city_picker_cancel, city_picker_confirm;
    /**
     * Filled once by loadProvinces; the city and district lists are read from it through the
     * selected indexes, never copied.
     */
    private List<Province> provinces = new ArrayList<>();

    public CityPickerDialog(Context context, CityPickerCallBack callBack) {
        super(context, R.style.Dialog_Transparent_Theme);
        this.context = context;
        this.callBack = callBack;
    }

    /**
     * 在屏幕底部显示全宽的地区选择框
     */
    public static CityPickerDialog showCityPicker(Activity activity, WindowManager windowManager, CityPickerCallBack callBack) {
        // The gravity and outside-tap setting are applied before show; the width is set after show
        // to the default display's width in pixels. Any exception is only logged, and the dialog
        // is still returned.
        CityPickerDialog mDialog = new CityPickerDialog(activity, callBack);
        try {
            mDialog.getWindow().setGravity(Gravity.BOTTOM);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            lp.width = display.getWidth(); //设置宽度
            mDialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
            Log.i(TAG, "showCityPicker: " + e.getMessage());
        }
        return mDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_city_picker);
        // findView must run first, because the update methods write adapters into the picker
        // fields it assigns.
        findView();
        // Loading comes before filling, so the first wheel is built from the parsed data;
        // updateProvinces then cascades to the city and district wheels.
        loadProvinces();
        updateProvinces();
    }

    //初始化控件
    private void findView() {
        city_picker_province = (CityPicker) findViewById(R.id.city_picker_province);
        city_picker_city = (CityPicker) findViewById(R.id.city_picker_city);
        city_picker_district = (CityPicker) findViewById(R.id.city_picker_district);
        city_picker_cancel = (TextView) findViewById(R.id.city_picker_cancel);
        city_picker_confirm = (TextView) findViewById(R.id.city_picker_confirm);
        city_picker_cancel.setOnClickListener(this);
        city_picker_confirm.setOnClickListener(this);
        // Only the province and city wheels are observed; a change on the district wheel needs no
        // refill and is read only on confirm.
        city_picker_province.addChangingListener(this);
        city_picker_city.addChangingListener(this);
    }

    //读取省市区数据
    private void loadProvinces() {
        // A missing file or bad JSON is logged and leaves provinces empty; a null parse result is
        // skipped, so the list is never given null.
        InputStream is = null;
        try {
            is = context.getAssets().open(CITY_DATA);
            List<Province> list = new Gson().fromJson(new InputStreamReader(is, "UTF-8"),
                    new TypeToken<List<Province>>() {
                    }.getType());
            if (list != null) {
                provinces.addAll(list);
            }
        } catch (Exception e) {
            Log.e(TAG, "loadProvinces: " + e.getMessage());
        } finally {
            // The stream is closed in finally whether parsing succeeded or not, and a failing
            // close is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    private void updateProvinces() {
        // One name per province in list order, so wheel index i always maps to provinces.get(i).
        String[] names = new String[provinces.size()];
        for (int i = 0; i < provinces.size(); i++) {
            names[i] = provinces.get(i).getName();
        }
        city_picker_province.setViewAdapter(new ArrayPickerAdapter<String>(context, names));
        // Resetting to 0 before cascading means the city wheel is built for the first province,
        // not for a stale index.
        city_picker_province.setCurrentItem(0);
        updateCities();
    }

    //按选中的省更新市
    private void updateCities() {
        List<City> cities = getCities();
        String[] names = new String[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            names[i] = cities.get(i).getName();
        }
        city_picker_city.setViewAdapter(new ArrayPickerAdapter<String>(context, names));
        city_picker_city.setCurrentItem(0);
        // Each level ends by refilling the level below, so one call at the top rebuilds all three
        // wheels.
        updateDistricts();
    }

    //按选中的市更新区
    private void updateDistricts() {
        List<District> districts = getDistricts();
        String[] names = new String[districts.size()];
        for (int i = 0; i < districts.size(); i++) {
            names[i] = districts.get(i).getName();
        }
        city_picker_district.setViewAdapter(new ArrayPickerAdapter<String>(context, names));
        city_picker_district.setCurrentItem(0);
    }

    private Province getProvince() {
        int index = city_picker_province.getCurrentItem();
        // An index past the list end gives null; with no data loaded, index 0 of an empty list
        // gives null.
        return index < provinces.size() ? provinces.get(index) : null;
    }

    private List<City> getCities() {
        Province province = getProvince();
        // A missing province or a null cityList yields a fresh empty list, so callers can loop
        // without null checks.
        if (province == null || province.cityList == null) {
            return new ArrayList<>();
        }
        return province.cityList;
    }

    private City getCity() {
        List<City> cities = getCities();
        // The city is looked up in the list of the province selected now, so the two wheels always
        // agree.
        int index = city_picker_city.getCurrentItem();
        return index < cities.size() ? cities.get(index) : null;
    }

    private List<District> getDistricts() {
        City city = getCity();
        // Same fallback as getCities: no city, or a null districtList, gives an empty list.
        if (city == null || city.districtList == null) {
            return new ArrayList<>();
        }
        return city.districtList;
    }

    private District getDistrict() {
        List<District> districts = getDistricts();
        int index = city_picker_district.getCurrentItem();
        return index < districts.size() ? districts.get(index) : null;
    }

    @Override
    public void onChanged(CityPicker picker, int oldVal, int newVal) {
        // Only the identity of the picker matters; the old and new values are not used, because
        // the refill reads the wheel's current item itself.
        if (picker == city_picker_province) {
            updateCities();
        } else if (picker == city_picker_city) {
            updateDistricts();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.city_picker_cancel://取消
                dismiss();
                break;
            case R.id.city_picker_confirm://确定
                // All three are read through the same index chain; for example, an empty district
                // list makes getDistrict null and skips the callback, yet the dialog still closes.
                Province province = getProvince();
                City city = getCity();
                District district = getDistrict();
                // 三级都有选中项才回调；数据中没有邮编，postcode传0
                if (province != null && city != null && district != null && callBack != null) {
                    callBack.OnClose(province, city, district, 0);
                }
                dismiss();
                break;
            default:
                break;
        }
    }
}
