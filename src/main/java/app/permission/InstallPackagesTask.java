/*
 * Handles the install-unknown-apps step of a permission chain. When the builder wants it and both
 * the device and the app's target SDK are Oreo or later, it checks with the PackageManager whether
 * installs can already be requested.
 */
package app.permission;

import android.os.Build;

import java.util.List;

public final class InstallPackagesTask extends PermissionTask {
    public static final Companion Companion = new Companion();

    public InstallPackagesTask(PermissionBuilder permissionBuilder) {
        super(permissionBuilder);
    }

    @Override
    public void requestPermissions(List<String> permissions) {
        // The list argument is unused; the builder makes the install request itself, with this
        // task receiving the result.
        permissionBuilder.requestInstallPackagesNow(this);
    }

    @Override
    public void execute() {
        if (permissionBuilder.shouldRequestInstallPackages()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && permissionBuilder.getTargetSdkVersion() >= Build.VERSION_CODES.O
            ) {
                // Android Oreo unknown app source enabled // 判断是否授予安装未知来源应用权限，授予了则不需要申请
                if (permissionBuilder.getContext().getPackageManager().canRequestPackageInstalls()) {
                    proceed();
                    return;
                }
            }
        }
        // Reached when the builder does not want the step, or when the device or target SDK is
        // below Oreo.
        proceed();
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
