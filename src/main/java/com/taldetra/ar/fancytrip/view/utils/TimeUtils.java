/*
 * Converts epoch seconds into formatted date text, and date text into millisecond timestamps,
 * using SimpleDateFormat with the device's default time zone and locale.
 */
package com.taldetra.ar.fancytrip.view.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {


    /**
     * 时间戳(秒)转日期
     *
     * @param cc_time
     * @return
     */
    public static String getStrTime(String cc_time) {
        String re_StrTime = null;
        //String 类型数据转long类型
        long lcc_time = Long.valueOf(cc_time);
        //long类型时间转时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Input is in seconds, so it is scaled to milliseconds: "90" becomes 90000 ms after the
        // epoch. Non-numeric text makes Long.valueOf throw.
        re_StrTime = sdf.format(new Date(lcc_time * 1000));
        return re_StrTime;
    }


    /**
     *
     * @param timeStr   时间字符串，如2008-08-25
     * @param mPattern  时间格式模板
     * @return 毫秒时间戳，解析失败返回0
     */
    public static long getTimeStamp(String timeStr, String mPattern){
        long timeStamp = 0;
        SimpleDateFormat formatter = new SimpleDateFormat(mPattern);
        try {
            // A parse failure returns 0 with only a printed stack trace, so callers cannot tell it
            // apart from the epoch itself.
            timeStamp = formatter.parse(timeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    public static String getStrTime(String cc_time,String format) {
        String re_StrTime = null;
        //String 类型数据转long类型
        long lcc_time = Long.valueOf(cc_time);
        //long类型时间转时间格式
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Same seconds-to-milliseconds scaling as above, but with a caller-supplied pattern.
        re_StrTime = sdf.format(new Date(lcc_time * 1000));
        return re_StrTime;
    }

}
