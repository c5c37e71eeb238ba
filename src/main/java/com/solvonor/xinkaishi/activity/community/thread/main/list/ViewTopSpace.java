/*
 * A placeholder list row whose thread id is the class name, so it carries no real thread data.
 */
package com.solvonor.xinkaishi.activity.community.thread.main.list;

import com.solvonor.xinkaishi.bean.community.CommunityThread;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;

public class ViewTopSpace extends CommunityThreadDetails {
    public ViewTopSpace() {
        this.thread = new CommunityThread();
        this.thread.setId(ViewTopSpace.class.getName());
    }

}
