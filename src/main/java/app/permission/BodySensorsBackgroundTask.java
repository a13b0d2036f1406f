/*
 * Handles the background body-sensors step of a permission chain. It asks the shared
 * PermissionBuilder whether the step applies, then either continues with proceed() or hands the
 * request to the builder. The only state it changes is the builder's granted and denied sets.
 */
package app.permission;

import android.Manifest;
import android.os.Build;

import java.util.Collections;
import java.util.List;

import permission.PermissionUtils;

public final class BodySensorsBackgroundTask extends PermissionTask {
    public static final Companion Companion = new Companion();

    public BodySensorsBackgroundTask(PermissionBuilder permissionBuilder) {
        super(permissionBuilder);
    }

    @Override
    public void requestPermissions(List<String> permissions) {
        // The list argument is not used; the builder requests this one permission itself and
        // reports back to this task.
        permissionBuilder.requestBodySensorsBackgroundNow(this);
    }

    @Override
    public void execute() {
        if (permissionBuilder.shouldRequestBodySensorsBackground()) {
            // Below Android 13 the background permission is not a separate grant, so it is moved
            // from the denied set to the granted set and the chain continues.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                permissionBuilder.deniedPermissions.remove(Manifest.permission.BODY_SENSORS_BACKGROUND);
                permissionBuilder.grantedPermissions.add(Manifest.permission.BODY_SENSORS_BACKGROUND);
                proceed();
                return;
            } else {
                if (PermissionUtils.isPermissionGranted(
                        permissionBuilder.getContext(),
                        Manifest.permission.BODY_SENSORS_BACKGROUND
                )) {
                    proceed();
                    return;
                } else if (PermissionUtils.isPermissionGranted(
                        permissionBuilder.getContext(),
                        Manifest.permission.BODY_SENSORS
                )) {
                    // The platform grants background access only once BODY_SENSORS is held, so the
                    // request is made only in that case; otherwise control falls to the final
                    // proceed().
                    requestPermissions(Collections.emptyList());
                    return;
                }
            }
        }
        proceed();
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
