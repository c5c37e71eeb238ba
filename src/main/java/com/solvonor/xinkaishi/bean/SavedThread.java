package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Saved item whose "data" JSON payload is a post.
 */
public class SavedThread extends SavedItem {

    @SerializedName("data")
    @Expose
    CommunityThread thread = new CommunityThread();

    public CommunityThread getThread() {
        return thread;
    }

    public SavedThread setThread(CommunityThread thread) {
        this.thread = thread;
        return this;
    }
}
