// Stand-in for Baidu Mobile Statistics StatService (not served here).
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Baidu Mobile Statistics' StatService (com.baidu.mobstat), which no registry here
 * serves. Plain: it keeps the settings the app passes and logs locally when debug is on, and
 * sends nothing anywhere.
 */
public class StatService {
    private static final String TAG = "StatService";

    private static boolean authorized;
    private static boolean debugOn;

    public static void init(Context context, String appKey, String channel) {
        debug("init " + appKey + " channel " + channel);
    }

    public static void setAuthorizedState(Context context, boolean authorized) {
        StatService.authorized = authorized;
        debug("authorized " + authorized);
    }

    public static void setDebugOn(boolean debugOn) {
        StatService.debugOn = debugOn;
    }

    public static void autoTrace(Context context) {
        debug("autoTrace " + context.getClass().getName());
    }

    public static void start(Context context) {
        // Nothing is recorded before the user has authorised collection.
        if (!authorized) {
            return;
        }
        debug("start " + context.getClass().getName());
    }

    private static void debug(String msg) {
        if (debugOn) {
            Log.d(TAG, msg);
        }
    }
}
