package permission;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import z.q_2;

public class PermissionUtils {
    public static boolean isPermissionGranted(Context context, String permission) {
        return a0.a_2.a(context, permission) == 0;
    }

    public static PermissionRequestBuilder createRequestBuilder(FragmentActivity activity) {
        return new PermissionRequestBuilder(activity);
    }

    public static boolean areNotificationsEnabled(Context context) {
        return q_2.b(context).a();
    }
}
