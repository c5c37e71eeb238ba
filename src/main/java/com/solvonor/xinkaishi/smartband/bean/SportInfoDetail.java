package com.solvonor.xinkaishi.smartband.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Pairs one day's summary with that day's sport segments.
 */
public class SportInfoDetail implements Serializable {
    @Expose
    public SportInfoEachDay sportInfoEachDay;
    @Expose
    public List<SportInfo> sportInfos = new ArrayList<>();
}
