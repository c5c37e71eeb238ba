/*
 * In-memory holder for the most recently stored inbox message list; the getter returns null before
 * any store and after clear.
 */
package com.solvonor.xinkaishi.repo;

import android.support.annotation.Nullable;

import com.solvonor.xinkaishi.bean.InboxMessage;
import com.solvonor.xinkaishi.bean.InboxMessageList;

import java.util.List;

public class InboxRepository implements Repository {
    private List<InboxMessage> messages;

    @Override
    public void clear() {
        messages = null;
    }

    public void storeInboxMessageList(InboxMessageList messages){
        this.messages = messages.getMessageList();
    }

    @Nullable
    public List<InboxMessage> getInboxMessageList(){
        return messages;
    }

}
