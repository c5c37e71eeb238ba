/*
 * Gson model for the about text, read from the JSON field "about"; the setter returns this so
 * calls can be chained.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AboutUs implements Serializable {

    @SerializedName("about")
    @Expose
    String text;

    public AboutUs setText(String text) {
        this.text = text;

        return this;
    }

    public String getText() {
        return text;
    }
}
