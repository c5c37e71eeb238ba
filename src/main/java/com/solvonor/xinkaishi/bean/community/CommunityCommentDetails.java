/*
 * Represents a comment together with its nested replies, plus display data for its author and for
 * the author it answers. getAllComments turns this tree into a flat list and fills in each reply's
 * parent author on the way.
 */
package com.solvonor.xinkaishi.bean.community;

import com.google.gson.annotations.Expose;
import com.solvonor.xinkaishi.bean.score.UserScore;
import com.solvonor.xinkaishi.bean.user.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommunityCommentDetails implements Serializable
{
    @Expose
    public CommunityComment comment = new CommunityComment();
    @Expose
    public List<CommunityCommentDetails> replies = new ArrayList<>();


    @Expose
    public String pregnancyInfo="";

    @Expose
    public UserInfo parentPublicInfo;

    @Expose
    public String parentUserId;

    @Expose
    public String userRole="Mom";

    @Expose
    public UserScore userScore;


    public CommunityComment getComment() {
        return comment;
    }

    public CommunityCommentDetails setComment(CommunityComment comment) {
        this.comment = comment;
        return this;
    }

    /**
     * Works depth-first: this node's copy comes first, then each reply's flattened list in order.
     * For example, A with replies B (which has reply C) and D yields A, B, C, D. Nodes whose
     * comment has a null userId are left out, but their replies still appear.
     */
    public ArrayList<CommunityCommentDetails> getAllComments() {
        for(CommunityCommentDetails reply : replies) {
            if(reply.getComment().getUserId()!=null) {
                reply.parentUserId = comment.userId;
                reply.parentPublicInfo = comment.getUserInfo();
            }
        }

        ArrayList<CommunityCommentDetails> all = new ArrayList<>();

        if (comment.getUserId()!=null) {
            // The copy shares the same comment object and leaves replies empty, so the flat list
            // holds no nested children.
            CommunityCommentDetails commentWithoutReplies = new CommunityCommentDetails();
            commentWithoutReplies.comment = comment;
            commentWithoutReplies.userScore = userScore;
            commentWithoutReplies.pregnancyInfo = pregnancyInfo;
            commentWithoutReplies.userRole=userRole;
            commentWithoutReplies.parentPublicInfo = parentPublicInfo;
            commentWithoutReplies.parentUserId = parentUserId;
            all.add(commentWithoutReplies);
        }

        for (CommunityCommentDetails comment : replies) {
            ArrayList<CommunityCommentDetails> _replies = comment.getAllComments();
            all.addAll(_replies);
        }

        return all;
    }
}
