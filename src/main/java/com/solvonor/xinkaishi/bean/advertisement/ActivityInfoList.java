/*
 * Groups parsed campaign entries into three lists by display slot, read from the JSON keys
 * suspensions, fullScreens and popups.
 */
package com.solvonor.xinkaishi.bean.advertisement;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityInfoList implements Serializable {

    @Expose
    @SerializedName("suspensions")
    public ArrayList<ActivityInfo> suspension;

    @Expose
    @SerializedName("fullScreens")
    public ArrayList<ActivityInfo> fullScreen;

    @Expose
    @SerializedName("popups")
    public ArrayList<ActivityInfo> popup;

    /**
     * Starts every list empty rather than null. equals and hashCode depend on this because they
     * call methods on all three lists directly, and a null list set later makes them throw
     * NullPointerException.
     */
    public ActivityInfoList() {
        suspension = new ArrayList<>();
        fullScreen = new ArrayList<>();
        popup = new ArrayList<>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActivityInfoList that = (ActivityInfoList) o;

        // List equality is ordered and element by element, using ActivityInfo.equals for each
        // pair.
        if (!suspension.equals(that.suspension)) return false;
        if (!fullScreen.equals(that.fullScreen)) return false;
        return popup.equals(that.popup);

    }

    @Override
    public int hashCode() {
        int result = suspension.hashCode();
        result = 31 * result + fullScreen.hashCode();
        result = 31 * result + popup.hashCode();
        return result;
    }
}
