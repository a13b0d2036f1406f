/*
 * Static helpers for app-level Android tasks: the device id, the package version, dp to pixel
 * conversion, the app's settings page, PNG encoding of a bitmap and hiding the soft keyboard. Both
 * version getters go through getPackageInfo and turn its null into an empty string, so neither
 * returns null.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalrifen.hellochat.MainApp;

import java.io.ByteArrayOutputStream;

public class AppUtils {

    /**
     * The device's Android id, which the backend takes as the guest's form user id.
     */
    public static String getDeviceId() {
        // Reads through MainApp's application content resolver, so the caller passes no context.
        return Settings.Secure.getString(MainApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged and reported as null, which both version getters turn
            // into an empty string.
            LogUtil.warn("AppUtils", "getPackageInfo: ", e);
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    /**
     * The version code, as the string the backend receives in every request.
     */
    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? String.valueOf(info.versionCode) : "";
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 is 27.5, plus 0.5 is 28.0, cast to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Opens the app's page in the system settings, where the microphone permission is granted.
     */
    public static void openMicSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static byte[] bitmapToByteArray(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the bytes.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (recycle) {
            // Recycling comes after compress, once the bytes are already in the stream; with
            // recycle true the caller must not use bmp again.
            bmp.recycle();
        }
        return output.toByteArray();
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
