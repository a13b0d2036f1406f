/*
 * Checks the builder's normal permissions against the system. Ones already held are recorded in
 * the builder's granted set; the chain then either continues or asks the builder to request them.
 */
package app.permission;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import permission.PermissionUtils;

public final class GroupPermissionTask extends PermissionTask {

    public GroupPermissionTask(PermissionBuilder permissionBuilder) {
        super(permissionBuilder);
    }

    @Override
    public void requestPermissions(List<String> permissions) {
        // Joins the granted set with the passed list in a HashSet, so duplicates drop out; when
        // both are empty it proceeds instead of requesting.
        HashSet<String> allPermissions = new HashSet<>(permissionBuilder.grantedPermissions);
        allPermissions.addAll(permissions);
        if (!allPermissions.isEmpty()) {
            permissionBuilder.requestNow(allPermissions, this);
        } else {
            proceed();
        }
    }

    @Override
    public void execute() {
        ArrayList<String> needToRequestPermissions = new ArrayList<>();

        for (String permission : permissionBuilder.normalPermissions) {
            if (PermissionUtils.isPermissionGranted(permissionBuilder.getContext(), permission)) {
                // 已授权
                permissionBuilder.grantedPermissions.add(permission);
            } else {
                needToRequestPermissions.add(permission);
            }
        }

        if (needToRequestPermissions.isEmpty()) {
            proceed();
            return;
        }

        // Once any permission is missing, the whole normalPermissions collection is requested, not
        // only the missing ones.
        permissionBuilder.requestNow(permissionBuilder.normalPermissions, this);
    }
}
