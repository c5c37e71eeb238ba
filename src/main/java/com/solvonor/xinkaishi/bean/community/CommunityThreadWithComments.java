/*
 * Pairs one post's details, read from the JSON key "postDetails", with its list of comment details
 * from "commentDetailsList". Both fields start non-null, so a response missing either key still
 * gives an empty list or an empty details object rather than null; the setters accept whatever is
 * passed.
 */
package com.solvonor.xinkaishi.bean.community;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommunityThreadWithComments implements Serializable {

    @Expose
    @SerializedName("commentDetailsList")
    List<CommunityCommentDetails> comments = new ArrayList<>();

    @Expose
    @SerializedName("postDetails")
    CommunityThreadDetails thread = new CommunityThreadDetails();

    public List<CommunityCommentDetails> getComments() {
        return comments;
    }

    public CommunityThreadWithComments setComments(List<CommunityCommentDetails> comments) {
        this.comments = comments;
        return this;
    }

    public CommunityThreadDetails getThread() {
        return thread;
    }

    public CommunityThreadWithComments setThread(CommunityThreadDetails thread) {
        this.thread = thread;
        return this;
    }
}
