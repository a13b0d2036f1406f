/*
 * Handles the all-files-access step of a permission chain on Android 11 and later, where
 * Environment.isExternalStorageManager() tells whether that access is held. The request itself
 * goes through the builder.
 */
package app.permission;

import android.os.Build;
import android.os.Environment;

import java.util.List;

public final class ManageStorageTask extends PermissionTask {
    public static final Companion Companion = new Companion();

    public ManageStorageTask(PermissionBuilder permissionBuilder) {
        super(permissionBuilder);
    }

    @Override
    public void requestPermissions(List<String> permissions) {
        // The list argument is unused; the builder asks for storage management on behalf of this
        // task.
        permissionBuilder.requestManageStorageNow(this);
    }

    @Override
    public void execute() {
        if (permissionBuilder.shouldRequestManageStorage()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // android 11 判断所有文件的访问权限 // 判断是否授予所有文件的访问权限，授予了则不需要申请
                if (Environment.isExternalStorageManager()) {
                    //获得权限
                    proceed();
                    return;
                }
                proceed();
                return;
            }
        }
        proceed();
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
