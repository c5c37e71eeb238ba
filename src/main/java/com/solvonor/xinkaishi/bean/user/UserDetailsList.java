/*
 * Wraps a JSON list under the key items. It starts empty, so getItems returns a list before any
 * data arrives.
 */
package com.solvonor.xinkaishi.bean.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserDetailsList implements Serializable {
    @SerializedName("items")
    @Expose
    List<UserDetails> items = new ArrayList<UserDetails>();

    public List<UserDetails> getItems() {
        return items;
    }

    /**
     * Stores the given list reference without copying it and returns this for chaining. Passing
     * null makes getItems return null.
     */
    public UserDetailsList setItems(List<UserDetails> items) {
        this.items = items;
        return this;
    }

}
