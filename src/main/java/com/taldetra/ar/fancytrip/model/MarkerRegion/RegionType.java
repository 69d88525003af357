/*
 * Integer codes for marker types, with codes from 101 up covering parking, food, toilet, rest
 * area, exit and other points, plus the default list of selectable types.
 */
package com.taldetra.ar.fancytrip.model.MarkerRegion;

import java.util.ArrayList;
import java.util.List;

public class RegionType {
    public static final int TYPE_NONE = 10000;
    public static final int TYPE_USER = 1;// 用户
    public static final int TYPE_FOOT_MARK = 2;// 足迹

    public static final int TYPE_SCENIC_SPOT = 3;// 景点
    public static final int TYPE_COUNTERPAET = 4;// 任务
    public static final int TYPE_ADDRESS = 5;// 地址
    public static final int TYPE_SPECIAL = 6;// 特定位置非poi
    public static final int TYPE_STRATEGY = 7;// 文章
    public static final int TYPE_WARE = 8;// 商品

    public static final int TYPE_PARKING = 101;// 停车场
    public static final int TYPE_FINE_FOOD = 102;// 美食
    public static final int TYPE_WATER_CLOSET = 103;// 厕所
    public static final int TYPE_LOUNGE = 104;// 休息区
    public static final int TYPE_EXIT = 105;// 出入口
    public static final int TYPE_OTHER = 106;// 其他


    /**
     * Returns a new list of twelve codes on each call, leaving out TYPE_NONE, TYPE_SPECIAL and
     * TYPE_WARE. Its order sets the order of the default string built by
     * MarkerTypeController.getAllType.
     */
    public static List<Integer> getRegionItemType() {
        List<Integer> items = new ArrayList<>();
        items.add(TYPE_USER);
        items.add(TYPE_FOOT_MARK);
        items.add(TYPE_SCENIC_SPOT);
        items.add(TYPE_COUNTERPAET);
        items.add(TYPE_ADDRESS);
        items.add(TYPE_STRATEGY);
        items.add(TYPE_PARKING);
        items.add(TYPE_FINE_FOOD);
        items.add(TYPE_WATER_CLOSET);
        items.add(TYPE_LOUNGE);
        items.add(TYPE_EXIT);
        items.add(TYPE_OTHER);
        return items;
    }
}
