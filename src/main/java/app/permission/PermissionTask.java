package app.permission;

import java.util.List;

/**
 * One step of a permission request. Tasks are linked by TaskChain; each ends with proceed(),
 * which runs the next task, and after the last one hands the result to the builder's callback.
 */
public abstract class PermissionTask {

    /**
     * Null marks the last task; proceed() then calls the builder's finish() instead of another
     * execute().
     */
    public PermissionTask next;

    protected PermissionBuilder permissionBuilder;

    public PermissionTask(PermissionBuilder permissionBuilder) {
        this.permissionBuilder = permissionBuilder;
    }

    public abstract void execute();

    public abstract void requestPermissions(List<String> permissions);

    public void proceed() {
        if (next != null) {
            next.execute();
        } else {
            permissionBuilder.finish();
        }
    }
}
