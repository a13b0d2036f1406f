/*
 * Static helpers that check one permission or the notification setting, and that start a
 * PermissionRequestBuilder for an activity.
 */
package permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import androidx.core.app.NotificationManagerCompat;

public class PermissionUtils {
    public static boolean isPermissionGranted(Context context, String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static PermissionRequestBuilder createRequestBuilder(FragmentActivity activity) {
        return new PermissionRequestBuilder(activity);
    }

    public static boolean areNotificationsEnabled(Context context) {
        // Reflects the user's app-level notification switch through NotificationManagerCompat
        // rather than a runtime permission check.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
