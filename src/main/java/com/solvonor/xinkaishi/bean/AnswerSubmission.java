/*
 * Gson model for a submitted answer: the chosen answer index together with either a question id or
 * a post id, depending on which constructor is used.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AnswerSubmission implements Serializable {

    @SerializedName("id")
    @Expose
    String id;

    @SerializedName("answerIndex")
    @Expose
    int answerIndex;

    @SerializedName("postId")
    @Expose
    String postid;

    /**
     * Leaves both strings null and answerIndex at 0.
     */
    public AnswerSubmission(){

    }

    /**
     * Sets the id only; postid stays null.
     */
    public AnswerSubmission(String id, int answerIndex) {
        this.id = id;
        this.answerIndex = answerIndex;
    }

    /**
     * The parameter order is reversed compared with the id constructor, and only postid is set; id
     * stays null.
     */
    public AnswerSubmission(int answerIndex, String postid) {
        this.postid = postid;
        this.answerIndex = answerIndex;
    }

    public String getPostid() {
        return postid;
    }

    public AnswerSubmission setPostid(String postid) {
        this.postid = postid;

        return this;
    }

    public String getId() {
        return id;
    }

    public AnswerSubmission setId(String id) {
        this.id = id;

        return this;
    }

    public int getAnswerIndex() {
        return answerIndex;
    }

    public AnswerSubmission setAnswerIndex(int answerIndex) {
        this.answerIndex = answerIndex;

        return this;
    }
}
