package permission;

import android.content.Context;
import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import k6.n_2;

import v6.l_2;

import z4.t_2;

public final class PermissionRequestBuilder {

    public Fragment fragment;
    public FragmentActivity activity;

    public PermissionRequestBuilder(FragmentActivity activity) {
        l_2.f(activity, "activity");
        this.activity = activity;
    }

    public final t_2 buildRequest(List<String> permissions) {
        l_2.f(permissions, "permissions");
        LinkedHashSet<String> normalPermissions = new LinkedHashSet();
        LinkedHashSet<String> specialPermissions = new LinkedHashSet();
        int sdkInt = Build.VERSION.SDK_INT;
        Context context = this.activity;
        if (context != null) {
            l_2.c(context);
        } else {
            Fragment fragment = this.fragment;
            l_2.c(fragment);
            context = fragment.s1();
        }
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        // Split the requested permissions into special and normal ones
        for (String str : permissions) {
            if (y4.a_2.a().contains(str)) {
                specialPermissions.add(str);
            } else {
                normalPermissions.add(str);
            }
        }
        if (specialPermissions.contains("android.permission.ACCESS_BACKGROUND_LOCATION") && (sdkInt == 29 || (sdkInt == 30 && targetSdkVersion < 30))) {
            specialPermissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION");
            normalPermissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
        }
        if (specialPermissions.contains("android.permission.POST_NOTIFICATIONS") && sdkInt >= 33 && targetSdkVersion >= 33) {
            specialPermissions.remove("android.permission.POST_NOTIFICATIONS");
            normalPermissions.add("android.permission.POST_NOTIFICATIONS");
        }
        return new t_2(this.activity, this.fragment, normalPermissions, specialPermissions);
    }

    public final t_2 buildRequest(String... permissions) {
        l_2.f(permissions, "permissions");
        return buildRequest(n_2.i(Arrays.copyOf(permissions, permissions.length)));
    }


}
