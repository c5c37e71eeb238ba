package com.solvonor.xinkaishi.bean;

/**
 * Category class representing all categories
 */
public class CommunityCategoryAll extends CommunityCategory {

    public static final String ALL_NAME = "全部"; //NON-NLS


    /**
     * Null id keeps this distinct from any server category that has a real id.
     */
    public CommunityCategoryAll() {
        super(null, ALL_NAME);
    }

}
