/*
 * Holds a user's shortcut ids as ordered selected and unselected lists, plus a local flag
 * recording whether the stored copy has reached the server.
 */
package com.solvonor.xinkaishi.activity.dashboard.shortcutbar;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ToolbarInfo implements Serializable {
    public boolean isSyncServer = false;

    @Expose
    @SerializedName("selectToolbars")
    public List<Long> selectToolbars = new ArrayList<>();

    @Expose
    @SerializedName("unSelectToolbars")
    public List<Long> unSelectToolbars = new ArrayList<>();

}
