/*
 * Wraps a dashboard ActionItem as a CommunityThreadDetails, so it can sit among thread details,
 * and keeps the item in raw.
 */
package com.solvonor.xinkaishi.activity.community.topic.main.view;

import com.solvonor.xinkaishi.bean.community.CommunityThread;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;

public class ViewObjBanner extends CommunityThreadDetails {
    public ActionItem raw;

    public ViewObjBanner(ActionItem raw) {
        thread = new CommunityThread();
        // Uses ViewObjTopic's class name as the id.
        thread.setId(ViewObjTopic.class.getName());
        this.raw = raw;
    }
}
