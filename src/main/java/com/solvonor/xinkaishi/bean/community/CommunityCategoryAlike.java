/*
 * Preset category with an empty id and categoryId, the name held in NAME, event key Alike and a
 * bundled drawable.
 */
package com.solvonor.xinkaishi.bean.community;

import com.solvonor.xinkaishi.R;

public class CommunityCategoryAlike extends CommunityCategory {
    public static final String NAME = "相同孕龄";

    public CommunityCategoryAlike() {
        super("", "相同孕龄");
        this.eventKey = "Alike";
        this.imgRes = R.drawable.community_category_same_pregnancy_cycle;
        this.categoryId = "";
    }
}
