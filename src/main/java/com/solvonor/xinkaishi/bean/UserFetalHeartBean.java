/*
 * Pairs a device MAC address with a user id; the constructor sets both, and JSON uses the field
 * names as keys.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UserFetalHeartBean implements Serializable{
    @Expose
    public String mac;
    @Expose
    public String userId;


    public UserFetalHeartBean(String mac, String userId) {
        this.mac = mac;
        this.userId = userId;
    }
}
