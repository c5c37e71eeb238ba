/*
 * Preset category with an empty id and categoryId, the name held in ALL_NAME, event key All and a
 * bundled drawable.
 */
package com.solvonor.xinkaishi.bean.community;

import com.solvonor.xinkaishi.R;

public class CommunityCategoryAll extends CommunityCategory {
    public static final String ALL_NAME = "热门精华";

    public CommunityCategoryAll() {
        super("", "热门精华");
        this.eventKey = "All";
        this.imgRes = R.drawable.community_category_all;
        this.categoryId = "";
    }
}
