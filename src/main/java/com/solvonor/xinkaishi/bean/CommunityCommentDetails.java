package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

/**
 * Recursive tree: each reply is itself a details node with its own replies.
 */
public class CommunityCommentDetails implements Serializable {

    @SerializedName("comment")
    @Expose
    CommunityComment comment = new CommunityComment();

    /**
     * Starts empty so a leaf comment iterates over no replies.
     */
    @SerializedName("replies")
    @Expose
    List<CommunityCommentDetails> replies = Lists.newArrayList();


    public CommunityComment getComment() {
        return comment;
    }

    public CommunityCommentDetails setComment(CommunityComment comment) {
        this.comment = comment;
        return this;
    }

    public List<CommunityCommentDetails> getReplies() {
        return replies;
    }

    public CommunityCommentDetails setReplies(List<CommunityCommentDetails> replies) {
        this.replies = replies;
        return this;
    }
}
