package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

/**
 * Response holding one post plus its top-level comment trees; both fields default to empty
 * objects.
 */
public class CommunityThreadWithComments implements Serializable {

    @SerializedName("commentDetailsList")
    @Expose
    List<CommunityCommentDetails> comments = Lists.newArrayList();

    @SerializedName("postDetails")
    @Expose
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
