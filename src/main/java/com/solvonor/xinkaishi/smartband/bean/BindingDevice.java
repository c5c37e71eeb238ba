/*
 * Describes a band bound to a user, identified by name and MAC, with the exposed fields carried
 * through Gson.
 */
package com.solvonor.xinkaishi.smartband.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BindingDevice implements Serializable {
    @Expose
    public String userId;
    @Expose
    public String id;
    @Expose
    public int enabled;
    @Expose
    public String name;
    @Expose
    public String mac;
    public boolean autoConnect = true;

    public BindingDevice() {}

    public BindingDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

}
