/*
 * Gson model for the terms text read from the JSON "terms" field; it defaults to an empty string
 * when the field is absent.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Agreements implements Serializable{
    @SerializedName("terms")
    @Expose
    String terms = "";

    public Agreements setTerms(String terms) {
        this.terms = terms;
        return this;
    }

    public String getTerms() {
        return terms;
    }
}
