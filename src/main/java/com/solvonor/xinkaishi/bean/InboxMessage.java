/*
 * Gson-mapped inbox message: an id, sent, created and updated times, a MessageType, a read flag,
 * an objectId, an isSystem flag and an InboxMessageDetails payload. getThread and
 * getThreadCommentId reach through to that payload. equals and hashCode use the id alone, so two
 * objects with the same id count as one message in sets and in list lookups.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.community.CommunityThread;

import java.io.Serializable;

public class InboxMessage implements Serializable {
    @Expose
    @SerializedName("id")
    String id = "";

    public String getId() {
        return id;
    }

    public InboxMessage setId(String id) {
        this.id = id;
        return this;
    }

    /**
     * Delegates to data, and throws NullPointerException if data was set to null by setData or by
     * a JSON null.
     */
    public CommunityThread getThread() {
        return data.getThread();
    }

    public String getThreadCommentId() {
        return data.getThreadCommentId();
    }

    @Expose
    @SerializedName("time")
    long messageSentTime;
    @Expose
    @SerializedName("created")
    long messageCreatedTime;
    @Expose
    @SerializedName("updated")
    long messageUpdatedTime;
    @Expose
    @SerializedName("type")
    MessageType messageType = MessageType.other;
    @Expose
    @SerializedName("data")
    InboxMessageDetails data = new InboxMessageDetails();
    @Expose
    @SerializedName("read")
    boolean isRead;
    @Expose
    @SerializedName("objectId")
    String objectId;

    @Expose
    public boolean isSystem;

    public long getMessageCreatedTime() {
        return messageCreatedTime;
    }

    public InboxMessage setMessageCreatedTime(long messageCreatedTime) {
        this.messageCreatedTime = messageCreatedTime;
        return this;
    }

    public long getMessageUpdatedTime() {
        return messageUpdatedTime;
    }

    public InboxMessage setMessageUpdatedTime(long messageUpdatedTime) {
        this.messageUpdatedTime = messageUpdatedTime;
        return this;
    }

    public long getMessageSentTime() {
        return messageSentTime;
    }

    public InboxMessage setMessageSentTime(long messageSentTime) {
        this.messageSentTime = messageSentTime;
        return this;
    }

    /**
     * Gson's enum adapter yields null for a type string that matches no constant. This getter
     * replaces that null with other and stores it, so callers never receive null.
     */
    public MessageType getMessageType() {
        if (messageType == null) {
            messageType = MessageType.other;
        }
        return messageType;
    }

    public InboxMessage setMessageType(MessageType contentType) {
        this.messageType = contentType;
        return this;
    }

    public InboxMessageDetails getData() {
        return data;
    }

    public InboxMessage setData(InboxMessageDetails data) {
        this.data = data;
        return this;
    }

    public boolean isRead() {
        return isRead;
    }

    public InboxMessage setRead(boolean isRead) {
        this.isRead = isRead;
        return this;
    }

    public String getObjectId() {
        return objectId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InboxMessage that = (InboxMessage) o;

        // Relies on id being non-null. It starts non-null, but a JSON null or setId(null) makes
        // both equals and hashCode throw NullPointerException.
        return id.equals(that.id);

    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * A JSON type string must match a constant name exactly, such as "community_comment". Any
     * other string deserializes to null, which getMessageType turns into other.
     */
    public enum MessageType {
        admin,
        promotion,
        community,
        comment,
        community_comment,
        target,
        fans,
        invite,
        heartCoin,
        coupon,
        other,
        journal,
        kick,
        heartbeat,
        post,
        web,
        text;
    }
}
