/*
 * Gson model for an advice response: the JSON "items" array becomes a list of DashboardItemV2,
 * which starts empty, so a reply without "items" gives an empty list.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdviceList implements Serializable {
    @SerializedName("items")
    @Expose
    List<DashboardItemV2> adviceList = new ArrayList<>();

    public List<DashboardItemV2> getAdviceList() {
        return adviceList;
    }

    public AdviceList setAdviceList(List<DashboardItemV2> adviceList) {
        this.adviceList = adviceList;

        return this;
    }
}
