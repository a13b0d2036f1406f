/*
 * Formats epoch-millisecond timestamps, either with a date pattern or as a short Chinese relative
 * phrase chosen by how long ago the time was.
 */
package app.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormat {

    public static String formatDate(long time, String format) {
        try {
            // An empty or null pattern falls back to yyyy-MM-dd. An invalid pattern makes
            // SimpleDateFormat throw, and the method then returns "". The default locale and time
            // zone apply.
            if (TextUtils.isEmpty(format)) {
                format = "yyyy-MM-dd";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String formatTimeAgo(long time) {
        StringBuffer stringBuffer = new StringBuffer();
        // offset is in milliseconds. A future time gives a negative offset, and every unit then
        // comes out at zero or below, so the result is "刚刚".
        long offset = System.currentTimeMillis() - time;
        //判断是否在一分钟内
        long mseconds = (long) Math.ceil(offset / 1000);
        //转换成m
        long minutes = offset / 60;     //分钟
        // minutes holds offset/60, so dividing by 1000 gives minutes rounded up; for example,
        // 90,000 ms gives 1500, then ceil(1.5) = 2.
        long minutesTrunc = (long) Math.ceil(minutes / 1000f);
        long hours = offset / 60 / 60;  //小时
        long hoursTrunc = (long) Math.ceil(hours / 1000f);
        long days = (long) Math.ceil(offset / 24 / 60 / 60 / 1000f);  //天

        // Branches from the largest unit down. More than one day (rounded up) prints the date when
        // over 3 days, else "N天前". Otherwise more than one hour prints hours, with 24 shown as
        // "1天前". Otherwise more than one minute prints minutes, with 60 shown as "1小时前".
        if (days - 1 > 0) {
            if (days > 3) {
                stringBuffer.append(formatDate(time, "yyyy-MM-dd"));
            } else {
                stringBuffer.append(days + "天前");
            }
        } else {
            if (hoursTrunc - 1 > 0) {
                // Example: 23.5 hours gives days 1 and hoursTrunc ceil(23.5) = 24, printed as
                // "1天前".
                if (hoursTrunc >= 24) {
                    stringBuffer.append("1天前");
                } else {
                    stringBuffer.append(hoursTrunc + "小时前");
                }
            } else {
                // Example: an offset of 90,000 ms gives days 1, hoursTrunc 1 and minutesTrunc 2,
                // so the result is "2分钟前".
                if (minutesTrunc - 1 > 0) {
                    if (minutesTrunc == 60) {
                        stringBuffer.append("1小时前");
                    } else
                        stringBuffer.append(minutesTrunc + "分钟前");
                } else {
                    // Only exactly 60 whole seconds prints "1分钟前"; anything shorter is "刚刚".
                    if (mseconds == 60) {
                        stringBuffer.append("1分钟前");
                    } else
                        stringBuffer.append("刚刚");
                }
            }
        }
        return stringBuffer.toString();
    }
}
