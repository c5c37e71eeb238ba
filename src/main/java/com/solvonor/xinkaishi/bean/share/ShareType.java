/*
 * Kinds of shareable content, each bound to a string resource for its display label. APP and OTHER
 * use the same label.
 */
package com.solvonor.xinkaishi.bean.share;

import com.solvonor.xinkaishi.R;

import java.io.Serializable;

public enum ShareType implements Serializable {
    JOURNAL(R.string.journal),
    HEARTBEAT(R.string.heartbeat),
    THREAD(R.string.thread),
    RECIPE(R.string.recipe),
    ADVICE(R.string.advice_title),
    APP(R.string.other),
    Invitation(R.string.invite_title),
    Common(R.string.common),
    Topic(R.string.topic),
    OTHER(R.string.other);

    /**
     * getStringResId returns this R.string id, so callers can resolve the label text from
     * resources.
     */
    private int stringResId;

    ShareType(int stringResId) {
        this.stringResId = stringResId;
    }

    public int getStringResId() {
        return stringResId;
    }
}
