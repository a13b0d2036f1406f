/*
 * Logging facade that writes each message to Logcat at the matching level and also appends
 * "tag:msg" to Logan. When an exception is given, its toString() is added to the Logan line.
 */
package app.util;

import android.util.Log;

import com.dianping.logan.Logan;

public class LogUtil {
    /**
     * Every level is also sent to Logan with the same log type 2.
     */
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
        Logan.w(tag + ":" + msg, 2);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
        Logan.w(tag + ":" + msg, 2);
    }

    public static void warn(String tag, String msg, Exception e) {
        String line;
        // A null exception is accepted here, and only the tag and message are logged.
        if (e != null) {
            Log.w(tag, msg, e);
            line = tag + ":" + msg + ":" + e.toString();
        } else {
            Log.w(tag, msg);
            line = tag + ":" + msg;
        }
        Logan.w(line, 2);
    }

    public static void error(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
        Logan.w(tag + ":" + msg + ":" + e.toString(), 2);
    }
}
