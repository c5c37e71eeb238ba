package com.solvonor.xinkaishi.bean;

/**
 * Category class for items that do not match any existing category
 */
public class CommunityCategoryNone extends CommunityCategory {

    /**
     * Fixed id used as the fallback category id when a thread has none.
     */
    public static final String NONE_ID = "none_id"; //NON-NLS


    public CommunityCategoryNone() {
        super(NONE_ID, "");
    }
}
