/*
 * Carries one permission request through a fixed sequence of tasks and reports the outcome.
 * request stores the callback and starts a TaskChain of four tasks. The tasks ask for permissions
 * through requestNow or the special-permission launchers. Their result handlers write into
 * grantedPermissions and deniedPermissions, then call the task's proceed. When finish runs, the
 * callback gets whether every normal permission was granted, plus both sets copied to lists.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A permission request built by PermissionRequestBuilder: request() runs a TaskChain of the tasks
 * in this package and then reports which permissions were granted and which denied.
 */
public final class PermissionBuilder {

    /**
     * Shared by every instance, so each launcher gets a distinct registry key: permission#0,
     * permission#1 and so on.
     */
    private static final AtomicInteger nextKey = new AtomicInteger();

    /**
     * Permissions that are not asked for through the runtime permission dialog.
     */
    public static Set<String> getSpecialPermissions() {
        // Returns a new set on each call, so callers may change it. LinkedHashSet keeps the listed
        // order.
        return new LinkedHashSet<>(Arrays.asList(
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.REQUEST_INSTALL_PACKAGES,
                Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.BODY_SENSORS_BACKGROUND));
    }

    public interface RequestCallback {
        void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList);
    }

    /**
     * Either activity or fragment may be null; getActivity prefers activity and otherwise uses the
     * fragment's host.
     */
    public final FragmentActivity activity;
    public final Fragment fragment;
    public final Set<String> normalPermissions;
    public final Set<String> specialPermissions;
    /**
     * record keeps these two sets disjoint. A later result for the same permission replaces an
     * earlier one.
     */
    public final Set<String> grantedPermissions = new LinkedHashSet<>();
    public final Set<String> deniedPermissions = new LinkedHashSet<>();
    public RequestCallback callback;

    public PermissionBuilder(FragmentActivity activity, Fragment fragment,
                             Set<String> normalPermissions, Set<String> specialPermissions) {
        this.activity = activity;
        this.fragment = fragment;
        this.normalPermissions = normalPermissions;
        this.specialPermissions = specialPermissions;
    }

    public void request(RequestCallback callback) {
        this.callback = callback;
        // Tasks run in the order added: the runtime group, then all-files access, install
        // packages, and body sensors in the background.
        TaskChain chain = new TaskChain();
        chain.add(new GroupPermissionTask(this));
        chain.add(new ManageStorageTask(this));
        chain.add(new InstallPackagesTask(this));
        chain.add(new BodySensorsBackgroundTask(this));
        chain.start();
    }

    public FragmentActivity getActivity() {
        // requireActivity throws if the fragment is not attached at that moment.
        return activity != null ? activity : fragment.requireActivity();
    }

    public Context getContext() {
        return getActivity();
    }

    public int getTargetSdkVersion() {
        return getContext().getApplicationInfo().targetSdkVersion;
    }

    public boolean shouldRequestBodySensorsBackground() {
        return specialPermissions.contains(Manifest.permission.BODY_SENSORS_BACKGROUND);
    }

    public boolean shouldRequestInstallPackages() {
        return specialPermissions.contains(Manifest.permission.REQUEST_INSTALL_PACKAGES);
    }

    public boolean shouldRequestManageStorage() {
        return specialPermissions.contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    public void requestNow(Collection<String> permissions, PermissionTask task) {
        launch(new ActivityResultContracts.RequestMultiplePermissions(),
                permissions.toArray(new String[0]), (Map<String, Boolean> results) -> {
                    for (Map.Entry<String, Boolean> entry : results.entrySet()) {
                        record(entry.getKey(), Boolean.TRUE.equals(entry.getValue()));
                    }
                    task.proceed();
                });
    }

    public void requestBodySensorsBackgroundNow(PermissionTask task) {
        launch(new ActivityResultContracts.RequestPermission(),
                Manifest.permission.BODY_SENSORS_BACKGROUND, (Boolean granted) -> {
                    record(Manifest.permission.BODY_SENSORS_BACKGROUND, Boolean.TRUE.equals(granted));
                    task.proceed();
                });
    }

    public void requestInstallPackagesNow(PermissionTask task) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + getContext().getPackageName()));
        // The settings screen's result code is ignored; the grant is read back from PackageManager
        // after the user returns.
        launch(new ActivityResultContracts.StartActivityForResult(), intent, result -> {
            record(Manifest.permission.REQUEST_INSTALL_PACKAGES,
                    getContext().getPackageManager().canRequestPackageInstalls());
            task.proceed();
        });
    }

    public void requestManageStorageNow(PermissionTask task) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + getContext().getPackageName()));
        launch(new ActivityResultContracts.StartActivityForResult(), intent, result -> {
            record(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager());
            task.proceed();
        });
    }

    /**
     * Called by the last task of the chain.
     */
    public void finish() {
        // For example, normal permissions {CAMERA, RECORD_AUDIO} with only CAMERA granted and
        // nothing denied give allGranted false. Special permissions affect the flag only by
        // landing in deniedPermissions.
        if (callback != null) {
            // An interrupted request delivers no results: all granted means every normal
            // permission asked for was granted.
            callback.onResult(deniedPermissions.isEmpty() && grantedPermissions.containsAll(normalPermissions),
                    new ArrayList<>(grantedPermissions), new ArrayList<>(deniedPermissions));
        }
    }

    private void record(String permission, boolean granted) {
        if (granted) {
            grantedPermissions.add(permission);
            deniedPermissions.remove(permission);
        } else {
            deniedPermissions.add(permission);
            grantedPermissions.remove(permission);
        }
    }

    /**
     * Registers a one-off launcher on the activity's result registry; it is unregistered when its
     * result arrives.
     */
    private <I, O> void launch(ActivityResultContract<I, O> contract, I input, ActivityResultCallback<O> callback) {
        // The one-element list lets the result lambda reach the launcher, which register returns
        // only after the lambda exists.
        final List<ActivityResultLauncher<I>> holder = new ArrayList<>(1);
        // Registering without a lifecycle owner is allowed at any time, unlike
        // registerForActivityResult. The key must then be unregistered by hand, which the result
        // handler does before passing the result on.
        holder.add(getActivity().getActivityResultRegistry().register(
                "permission#" + nextKey.getAndIncrement(), contract, result -> {
                    holder.get(0).unregister();
                    callback.onActivityResult(result);
                }));
        holder.get(0).launch(input);
    }
}
