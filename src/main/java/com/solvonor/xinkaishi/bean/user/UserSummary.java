/*
 * Three counters for a user's likes, fans and idols, each defaulting to zero.
 */
package com.solvonor.xinkaishi.bean.user;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UserSummary implements Serializable {
    @Expose
    public int likes;
    @Expose
    public int fans;
    @Expose
    public int idols;
}
