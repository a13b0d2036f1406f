/*
 * Mutable value object for chat task events whose int type code is chosen by the factory method
 * that builds it: createText gives 1, createStarted 2, createStopped 3, createCancelled 4,
 * createTask 5 and createCompleted 6. Callers go through the shared FACTORY, and every factory
 * method starts from a fresh instance and sets only the fields its kind uses, so the rest keep
 * their defaults of false, empty string, 0 or null. Text messages carry the first and last flags
 * plus an optional timestamp, and task messages carry an id, progress, a ready flag and a prompt.
 */
package com.dalrifen.hellochat.azure;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ChatTaskMessage {
    /**
     * Shared factory instance; the null marker only routes to the no-argument constructor.
     */
    public static final ChatTaskFactory FACTORY = new ChatTaskFactory(null);

    /**
     * Fields are public, so assigning them directly skips the null checks that setTaskId and
     * setPrompt perform.
     */
    public boolean first = false;
    public boolean last = false;

    public String taskId = "";
    public int type = 0;
    /**
     * The only nullable field; it stays null unless a text message is built through the
     * three-argument createText with a non-null timestamp.
     */
    public Long taskTimestamp = null;
    public int progress = 0;
    public boolean ready = false;
    public String prompt = "";

    public final boolean isFirst() {
        return this.first;
    }

    public final boolean isLast() {
        return this.last;
    }

    public final String getTaskId() {
        return this.taskId;
    }

    public final int getType() {
        return this.type;
    }

    public final Long getTaskTimestamp() {
        return this.taskTimestamp;
    }

    public final int getProgress() {
        return this.progress;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final String getPrompt() {
        return this.prompt;
    }

    public final void setFirst(boolean first) {
        this.first = first;
    }

    public final void setLast(boolean last) {
        this.last = last;
    }

    public final void setTaskId(String taskId) {
        // Rejects null with an exception before assigning, so this setter can never make taskId
        // null.
        Intrinsics.checkNotNullParameter(taskId, "<set-?>");
        this.taskId = taskId;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setTaskTimestamp(Long taskTimestamp) {
        this.taskTimestamp = taskTimestamp;
    }

    public final void setProgress(int progress) {
        this.progress = progress;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final void setPrompt(String prompt) {
        Intrinsics.checkNotNullParameter(prompt, "<set-?>");
        this.prompt = prompt;
    }

    public static final class ChatTaskFactory {
        public ChatTaskFactory() {
        }

        /**
         * The marker argument is ignored.
         */
        public ChatTaskFactory(DefaultConstructorMarker marker) {
            this();
        }

        // Bit 4 of the mask means the timestamp argument was omitted.
        public static ChatTaskMessage createTextWithDefaults(ChatTaskFactory factory, boolean first, boolean last,
                Long taskTimestamp, int mask, Object unused) {
            // With mask 4 and taskTimestamp 123L the message gets a null timestamp; with mask 0 it
            // gets 123L.
            return factory.createText(first, last, (mask & 4) != 0 ? null : taskTimestamp);
        }

        public final ChatTaskMessage createText(boolean first, boolean last) {
            // Always passes mask 4, so texts built this way never carry a timestamp.
            return createTextWithDefaults(this, first, last, null, 4, null);
        }

        public final ChatTaskMessage createStarted() {
            ChatTaskMessage message = new ChatTaskMessage();
            message.setType(2);
            return message;
        }

        public final ChatTaskMessage createCancelled() {
            ChatTaskMessage message = new ChatTaskMessage();
            message.setType(4);
            return message;
        }

        public final ChatTaskMessage createCompleted() {
            ChatTaskMessage message = new ChatTaskMessage();
            message.setType(6);
            return message;
        }

        public final ChatTaskMessage createTask(String taskId, int progress,
                boolean ready, String prompt) {
            // Both strings are checked before any object is built, so a null argument leaves no
            // partly filled message.
            Intrinsics.checkNotNullParameter(taskId, "taskId");
            Intrinsics.checkNotNullParameter(prompt, "prompt");
            ChatTaskMessage message = new ChatTaskMessage();
            message.setType(5);
            message.setTaskId(taskId);
            message.setProgress(progress);
            message.setReady(ready);
            message.setPrompt(prompt);
            return message;
        }

        public final ChatTaskMessage createStopped() {
            ChatTaskMessage message = new ChatTaskMessage();
            message.setType(3);
            return message;
        }

        public final ChatTaskMessage createText(boolean first, boolean last,
                Long taskTimestamp) {
            // Type 1 is the only kind that sets first, last and taskTimestamp.
            ChatTaskMessage message = new ChatTaskMessage();
            message.setType(1);
            message.setFirst(first);
            message.setLast(last);
            message.setTaskTimestamp(taskTimestamp);
            return message;
        }
    }
}
