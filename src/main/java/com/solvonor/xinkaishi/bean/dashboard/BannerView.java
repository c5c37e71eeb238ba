/*
 * Holds a banner id and a user id, fixed in the constructor and exposed to Gson, with no getters
 * or setters.
 */
package com.solvonor.xinkaishi.bean.dashboard;

import com.google.gson.annotations.Expose;

public class BannerView {
    @Expose
    private String bannerId;
    @Expose
    private String userId;

    public BannerView(String id, String userId) {
        this.bannerId = id;
        this.userId = userId;
    }
}
