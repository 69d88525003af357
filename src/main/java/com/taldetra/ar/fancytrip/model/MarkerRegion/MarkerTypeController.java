/*
 * Keeps the chosen marker types through SPUtils as one underscore-joined string under the key
 * "Marker_Type_Array", such as "1_3_101". getMarkerType seeds that key with every type from
 * RegionType when it is empty, and getMarkerTypeArray parses the string into integers. Adding
 * appends to the raw string, and deleting rebuilds it without the matching entries.
 */
package com.taldetra.ar.fancytrip.model.MarkerRegion;

import android.content.Context;
import android.util.Log;

import com.taldetra.ar.fancytrip.view.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class MarkerTypeController {
    /**
     * Single shared instance, created when the class loads and handed out by newIntence.
     */
    private static MarkerTypeController typeController = new MarkerTypeController();

    public static MarkerTypeController newIntence() {
        if (typeController == null)
            typeController = new MarkerTypeController();
        return typeController;
    }
    public static String TAG="MarkerTypeController";
    /**
     * Each part must parse as an int, or NumberFormatException is thrown. Through getMarkerType,
     * an empty stored value yields the full type list rather than an empty one.
     */
    public List<Integer> getMarkerTypeArray(Context context){
        List<Integer> integers=new ArrayList<>();
        String saveSp=getMarkerType(context);
        if (saveSp!=null&&saveSp.length()>0){
            String[] strings=saveSp.split("_");
            for (String s:strings){
                integers.add(Integer.parseInt(s));
                Log.e(TAG, "getMarkerTypeArray=="+Integer.parseInt(s) );
            }
        }
        return integers;
    }

    //新增一个类型
    public void saveMarkerTypeByOne(Context context, Integer one){
        // Reads the raw value rather than calling getMarkerType, so adding to an empty store saves
        // just that type. There is no duplicate check: adding 2 to "1_2" stores "1_2_2".
        String saveSp=SPUtils.getString(context,"Marker_Type_Array","");
        if (saveSp!=null){
            StringBuffer stringBuffer=new StringBuffer(saveSp);
            if (stringBuffer.length()>0){
                stringBuffer.append("_");
            }
            stringBuffer.append(one);
            Log.e(TAG, "saveMarkerTypeByOne--"+stringBuffer.toString() );
            SPUtils.saveString(context,"Marker_Type_Array",stringBuffer.toString());
        }
    }
    //删除一个类型
    public void deleteMarkerTypeByOne(Context context, String one){
        // Matches by string and drops every occurrence, so deleting "2" from "1_2_3_2" stores
        // "1_3". Removing the last type stores "", which the next getMarkerType replaces with all
        // types.
        String saveSp=SPUtils.getString(context,"Marker_Type_Array","");

        if (saveSp!=null&&saveSp.length()>0){
            String[] strings=saveSp.split("_");
            StringBuffer stringBuffer=new StringBuffer();
            for (String type:strings){
                if (type!=null&&type.length()>0){
                    if (!type.equals(one)){
                        if (stringBuffer.length()>0){
                            stringBuffer.append("_");
                        }
                        stringBuffer.append(type);
                    }
                }
            }
            Log.e(TAG, "deleteMarkerTypeByOne--"+stringBuffer.toString() );

            SPUtils.saveString(context,"Marker_Type_Array",stringBuffer.toString());
        }
    }

    //获取当前已选择类型
    public String getMarkerType(Context context) {
        Log.e(TAG, "getMarkerType" );
        String saveSp=SPUtils.getString(context,"Marker_Type_Array","");
        // An empty value is treated as never set, so the full list is saved and returned.
        if (saveSp.equals("")){
            SPUtils.saveString(context,"Marker_Type_Array",getAllType());
            saveSp=getAllType();
        }
        return saveSp;
    }

    //获取所有
    public String getAllType() {
        // Joins RegionType.getRegionItemType with "_", giving
        // "1_2_3_4_5_7_101_102_103_104_105_106".
        StringBuffer stringBuffer=new StringBuffer();
        String allType_end="_";
        List<Integer> integers= RegionType.getRegionItemType();
        for (int i=0;i<integers.size();i++){
            if (i>0)
                stringBuffer.append(allType_end);
            stringBuffer.append(integers.get(i));
        }
        return stringBuffer.toString();
    }
}
