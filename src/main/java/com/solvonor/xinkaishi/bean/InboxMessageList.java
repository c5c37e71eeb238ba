/*
 * Gson-mapped wrapper for an "items" array of InboxMessage entries. It starts as an empty
 * ArrayList.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InboxMessageList implements Serializable {

    @Expose
    @SerializedName("items")
    List<InboxMessage> messageList = new ArrayList<InboxMessage>();

    public List<InboxMessage> getMessageList() {
        return messageList;
    }

    /**
     * Replaces the list by reference and returns this. Passing null makes getMessageList return
     * null.
     */
    public InboxMessageList setMessageList(List<InboxMessage> notificationList) {
        this.messageList = notificationList;
        return this;
    }
}
