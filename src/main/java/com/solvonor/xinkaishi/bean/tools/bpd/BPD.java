/*
 * A name, range and link record with the same three fields as BParametersInner.
 */
package com.solvonor.xinkaishi.bean.tools.bpd;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BPD implements Serializable{
    @Expose
    public String name;
    @Expose
    public String range;
    @Expose
    public String link;
}
