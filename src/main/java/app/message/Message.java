/*
 * Holds one message record: a database id, a sender uid, text, a timestamp, an owning appId, a
 * failure flag, a type code and an image URI. equals, hashCode and toString all cover the same
 * eight fields. isSelfMessage treats uid 0 as the local sender. Only content, failed and timestamp
 * have setters, but every field is public and non-final, so any field of an instance can still be
 * changed after construction.
 */
package app.message;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class Message {
    public static final Companion Companion = new Companion(null);

    /**
     * Nullable boxed id. A null id and an id of 0 are different values, and equals treats them as
     * unequal.
     */
    public Long messageId;

    /**
     * Sender id. isSelfMessage returns true only when this is exactly 0.
     */
    public int uid;

    public String content;

    public long timestamp;

    public String appId;

    public boolean failed;

    public int type;

    public String imageUri;

    // Each set bit in mask selects the default value for the matching parameter.
    public Message(Long messageId, int uid, String content, long timestamp, String appId, boolean failed, int type, String imageUri, int mask, DefaultConstructorMarker marker) {
        // Only bits 1, 8, 32, 64 and 128 are tested, for messageId, timestamp, failed, type and
        // imageUri. uid, content and appId always take the value passed in. Example: mask 9 gives
        // messageId 0 and the current System.currentTimeMillis() time, with every other argument
        // passed through. The marker argument is ignored.
        this((mask & 1) != 0 ? Long.valueOf(0L) : messageId, uid, content, (mask & 8) != 0 ? System.currentTimeMillis() : timestamp, appId, (mask & 32) != 0 ? false : failed, (mask & 64) != 0 ? 0 : type, (mask & 128) != 0 ? "" : imageUri);
    }

    public Message(Long messageId, int uid, String content, long timestamp, String appId, boolean failed, int type, String imageUri) {
        // A null imageUri throws here, before any field is assigned, so no half-built instance is
        // produced. The other reference fields are not checked and may be null.
        Intrinsics.checkNotNullParameter(imageUri, "imageUri");
        this.messageId = messageId;
        this.uid = uid;
        this.content = content;
        this.timestamp = timestamp;
        this.appId = appId;
        this.failed = failed;
        this.type = type;
        this.imageUri = imageUri;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final String getContent() {
        return this.content;
    }

    public final Long getMessageId() {
        return this.messageId;
    }

    public final String getImageUri() {
        return this.imageUri;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final int getType() {
        return this.type;
    }

    public final int getUid() {
        return this.uid;
    }

    public final boolean isFailed() {
        return this.failed;
    }

    public final boolean isSelfMessage() {
        return this.uid == 0;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final void setFailed(boolean failed) {
        this.failed = failed;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Message)) {
            return false;
        }
        Message message = (Message) obj;
        return Objects.equals(this.messageId, message.messageId) && this.uid == message.uid && Objects.equals(this.content, message.content) && this.timestamp == message.timestamp && Objects.equals(this.appId, message.appId) && this.failed == message.failed && this.type == message.type && Objects.equals(this.imageUri, message.imageUri);
    }

    @Override
    public int hashCode() {
        Long messageId = this.messageId;
        // Folds the fields in declaration order as hash = hash * 31 + fieldHash, using 0 for null
        // references and 1 or 0 for failed. Changing content, failed or timestamp through a setter
        // changes the result, so a Message held in a hash-based collection must not be mutated
        // while it is there.
        int withUid = (((messageId == null ? 0 : messageId.hashCode()) * 31) + Integer.hashCode(this.uid)) * 31;
        String content = this.content;
        int withTimestamp = (((withUid + (content == null ? 0 : content.hashCode())) * 31) + Long.hashCode(this.timestamp)) * 31;
        String appId = this.appId;
        int withAppId = (withTimestamp + (appId == null ? 0 : appId.hashCode())) * 31;
        boolean failed = this.failed;
        int failedHash = failed ? 1 : 0;
        int withType = (((withAppId + failedHash) * 31) + Integer.hashCode(this.type)) * 31;
        String imageUri = this.imageUri;
        return withType + imageUri.hashCode();
    }

    @Override
    public String toString() {
        return "Message(id=" + this.messageId + ", uid=" + this.uid + ", content=" + this.content + ", ts=" + this.timestamp + ", appId=" + this.appId + ", isFail=" + this.failed + ", type=" + this.type + ", imageUri=" + this.imageUri + ')';
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
