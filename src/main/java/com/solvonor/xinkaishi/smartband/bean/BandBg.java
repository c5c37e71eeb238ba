/*
 * Gson-exposed holder for one band background image string.
 */
package com.solvonor.xinkaishi.smartband.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BandBg implements Serializable {
    @Expose
    public String bgImg;
}
