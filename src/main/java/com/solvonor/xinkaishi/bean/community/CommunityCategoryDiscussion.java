/*
 * Preset category named discussion; every other field keeps the constructor defaults.
 */
package com.solvonor.xinkaishi.bean.community;

public class CommunityCategoryDiscussion extends CommunityCategory {
    public static final String ALL_NAME = "discussion";

    public CommunityCategoryDiscussion() {
        super("", "discussion");
    }
}
