package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Wraps a post with the per-user saved flag; the JSON key "post" fills thread.
 */
public class CommunityThreadDetails implements Serializable {

    @Expose
    @SerializedName("post")
    CommunityThread thread = new CommunityThread();

    @Expose
    @SerializedName("isSaved")
    boolean isSaved;

    public CommunityThreadDetails() {
    }

    public CommunityThreadDetails(CommunityThread thread) {
        this.thread = thread;
    }

    public CommunityThread getThread() {
        return thread;
    }

    public CommunityThreadDetails setThread(CommunityThread thread) {
        this.thread = thread;
        return this;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public void setIsSaved(boolean isSaved) {
        this.isSaved = isSaved;
    }

    /**
     * Equality ignores isSaved, so two wrappers of the same post id are equal whether saved or
     * not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CommunityThreadDetails that = (CommunityThreadDetails) o;

        return thread.equals(that.thread);

    }

    @Override
    public int hashCode() {
        // Delegates to thread, which needs a non-null id.
        return thread.hashCode();
    }
}
