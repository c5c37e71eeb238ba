/*
 * One parameter entry from JSON: its name, its range as text, and a link.
 */
package com.solvonor.xinkaishi.bean.tools.bpd;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BParametersInner implements Serializable {
    @Expose
    public String name;
    @Expose
    public String range;
    @Expose
    public String link;
}
