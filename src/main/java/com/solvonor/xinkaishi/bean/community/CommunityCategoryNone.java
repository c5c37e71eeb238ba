/*
 * Category with id none_id and an empty name. CommunityThread returns it when no category matches.
 */
package com.solvonor.xinkaishi.bean.community;

public class CommunityCategoryNone extends CommunityCategory {
    public static final String NONE_ID = "none_id";

    public CommunityCategoryNone() {
        super(NONE_ID, "");
    }
}
