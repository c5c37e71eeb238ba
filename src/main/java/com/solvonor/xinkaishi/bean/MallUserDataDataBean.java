/*
 * Holds the user's score and a nested cart snapshot; score reads 0 and cartSnapshot null when
 * missing from the JSON.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MallUserDataDataBean implements Serializable {
    @Expose
    @SerializedName("score")
    public int score;

    @Expose
    @SerializedName("cartSnapshot")
    public MallUserDataCartSnapshotBean cartSnapshot;
}
