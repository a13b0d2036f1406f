/*
 * Sorts a requested permission list into normal runtime permissions and special ones that need a
 * separate flow, then passes both sets to PermissionBuilder. The split starts from
 * PermissionBuilder's special list and is adjusted for background location and notifications
 * according to the device SDK and the app's target SDK.
 */
package permission;

import android.content.Context;
import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import app.permission.PermissionBuilder;

public final class PermissionRequestBuilder {

    /**
     * The constructor sets only activity; fragment serves as the context source only when activity
     * is null.
     */
    public Fragment fragment;
    public FragmentActivity activity;

    public PermissionRequestBuilder(FragmentActivity activity) {
        this.activity = activity;
    }

    public final PermissionBuilder buildRequest(List<String> permissions) {
        // LinkedHashSet keeps the request order and drops duplicate permission names.
        LinkedHashSet<String> normalPermissions = new LinkedHashSet();
        LinkedHashSet<String> specialPermissions = new LinkedHashSet();
        int sdkInt = Build.VERSION.SDK_INT;
        Context context = this.activity;
        if (context != null) {
            Intrinsics.checkNotNull(context);
        } else {
            Fragment fragment = this.fragment;
            context = fragment.requireContext();
        }
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        // Split the requested permissions into special and normal ones
        for (String str : permissions) {
            if (PermissionBuilder.getSpecialPermissions().contains(str)) {
                specialPermissions.add(str);
            } else {
                normalPermissions.add(str);
            }
        }
        // On Android 10, or on Android 11 when the app targets below 11, background location is
        // requested as a normal permission. For example, sdkInt 30 with targetSdk 29 moves it,
        // while targetSdk 30 leaves it special.
        if (specialPermissions.contains("android.permission.ACCESS_BACKGROUND_LOCATION")
                && (sdkInt == Build.VERSION_CODES.Q || (sdkInt == Build.VERSION_CODES.R && targetSdkVersion < Build.VERSION_CODES.R))) {
            specialPermissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION");
            normalPermissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
        }
        // The notification permission becomes normal only when both the device and the target SDK
        // are API 33 or higher; otherwise it stays special.
        if (specialPermissions.contains("android.permission.POST_NOTIFICATIONS")
                && sdkInt >= Build.VERSION_CODES.TIRAMISU && targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            specialPermissions.remove("android.permission.POST_NOTIFICATIONS");
            normalPermissions.add("android.permission.POST_NOTIFICATIONS");
        }
        return new PermissionBuilder(this.activity, this.fragment, normalPermissions, specialPermissions);
    }

    public final PermissionBuilder buildRequest(String... permissions) {
        return buildRequest(Arrays.asList(permissions));
    }


}
