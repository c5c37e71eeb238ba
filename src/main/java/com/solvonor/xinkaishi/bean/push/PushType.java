/*
 * Lists the kinds of push a PushBean can carry; Gson matches each constant by its exact name, so
 * renaming one changes the JSON it accepts.
 */
package com.solvonor.xinkaishi.bean.push;

import com.solvonor.xinkaishi.R;

public enum PushType {
    journal,
    kick,
    heartbeat,
    post,
    web,
    community(R.string.thread_has_reply),
    community_comment(R.string.comments_has_reply),
    promotion,
    fans,
    other,
    prenatal_examination,
    invite,
    heartCoin,
    coupon,
    text;
    /**
     * Android string resource for a reply notice; only community and community_comment set one,
     * and the rest keep 0 from the no-argument constructor.
     */
    public final int textId;

    PushType() {
        this.textId = 0;
    }

    PushType(int textId) {
        this.textId = textId;
    }

}
