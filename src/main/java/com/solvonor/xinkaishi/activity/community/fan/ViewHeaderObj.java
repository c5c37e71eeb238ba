/*
 * Marks the header row of the profile list: a CommunityThreadDetails subclass holding user
 * details, whose placeholder thread id is this class's name.
 */
package com.solvonor.xinkaishi.activity.community.fan;

import com.solvonor.xinkaishi.bean.community.CommunityThread;
import com.solvonor.xinkaishi.bean.community.CommunityThreadDetails;
import com.solvonor.xinkaishi.bean.user.UserDetails;

public class ViewHeaderObj extends CommunityThreadDetails {
    public UserDetails userDetails;

    public ViewHeaderObj(UserDetails userDetails) {
        thread = new CommunityThread();
        thread.setId(ViewHeaderObj.class.getName());
        this.userDetails = userDetails;
    }
}
