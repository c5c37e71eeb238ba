/*
 * Describes one community topic, with display fields, a hot flag and an order value, and can make
 * a copy of itself.
 */
package com.solvonor.xinkaishi.bean.community.topic;

import com.google.gson.annotations.Expose;
import com.solvonor.xinkaishi.bean.dashboard.ActionItem;
import com.solvonor.xinkaishi.util.gson.OneZero;

import java.io.Serializable;

public class Topic implements Serializable {
    @Expose
    public String id;
    @Expose
    public String desc;
    @Expose
    public String imgPath;
    @Expose
    public OneZero isHot = new OneZero();
    @Expose
    public String name;
    @Expose
    public ActionItem actionItem;
    @Expose
    public int showOrder;
    @Expose
    public boolean invisible;

    /**
     * Copies every field except actionItem, which stays null in the copy. isHot is copied through
     * its own copy(), so the two topics do not share that object.
     */
    public Topic copy() {
        Topic copy = new Topic();
        copy.id = id;
        copy.desc = desc;
        copy.imgPath = imgPath;
        copy.isHot = isHot.copy();
        copy.name = name;
        copy.showOrder = showOrder;
        copy.invisible = invisible;
        return copy;
    }
}
