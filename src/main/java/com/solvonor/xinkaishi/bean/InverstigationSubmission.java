/*
 * AnswerSubmission subclass that pairs a postid, written as the JSON key "postId", with an
 * answerIndex. It overrides the accessors so the setters return this subtype, which keeps chained
 * calls typed as InverstigationSubmission.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InverstigationSubmission extends AnswerSubmission {

    @Expose
    @SerializedName("postId")
    String postid;

    public InverstigationSubmission(String postid, int answerIndex) {
        this.postid = postid;
        // answerIndex is not declared here, so it comes from AnswerSubmission, which must make it
        // visible to subclasses.
        this.answerIndex = answerIndex;
    }

    @Override
    public String getPostid() {
        return postid;
    }

    @Override
    public InverstigationSubmission setPostid(String postid) {
        this.postid = postid;
        return this;
    }

    @Override
    public int getAnswerIndex() {
        return answerIndex;
    }

    @Override
    public InverstigationSubmission setAnswerIndex(int answerIndex) {
        this.answerIndex = answerIndex;
        return this;
    }
}
