/*
 * Holds two lists of BParametersInner entries, the main set and the others. Both start empty, so a
 * fresh instance has no null lists until one is replaced.
 */
package com.solvonor.xinkaishi.bean.tools.bpd;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BParametersInfo implements Serializable {
    @Expose
    public List<BParametersInner> bParameters = new ArrayList<>();
    @Expose
    public List<BParametersInner> otherBParameters = new ArrayList<>();
}
