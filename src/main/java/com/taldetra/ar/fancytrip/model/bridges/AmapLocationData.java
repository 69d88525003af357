package com.taldetra.ar.fancytrip.model.bridges;

/**
 * Amap数据交换接口类
 */

public class AmapLocationData {
    /**
     * All fields are public and filled by callers; date is kept as text rather than a parsed time.
     */
    public double latitude;                 //当前位置纬度信息
    public double longitude;                //当前位置经度信息
    public double accuracy;                 //当前位置精度信息
    public String date;                 //当前位置时间信息
    public String province;                 //当前省
    public String city;                     //当前市
    public String district;                 //当前区
    public String street;                 //当前道路
    public String streetNum;                 //街道号
    public String cityCode;                     //城市代码
    public String adCode;                        //地区代码
    public String address;                 //地址信息
    public String country;                 //国家 信息
}
