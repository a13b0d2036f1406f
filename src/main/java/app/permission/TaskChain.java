/*
 * Keeps permission tasks in a singly linked list through each task's next field and starts the
 * first one.
 */
package app.permission;

public final class TaskChain {

    public PermissionTask head;

    public PermissionTask tail;

    public final void add(PermissionTask task) {
        if (head == null) {
            head = task;
        }
        if (tail != null) {
            // Links the previous tail to the new task, so tasks run in the order they were added.
            tail.next = task;
        }
        tail = task;
    }

    public final void start() {
        if (head != null) {
            // Only the head is executed here; an empty chain does nothing.
            head.execute();
        }
    }
}
