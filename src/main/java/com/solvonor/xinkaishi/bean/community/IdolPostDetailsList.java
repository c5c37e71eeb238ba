/*
 * Carries a list of post details under the JSON key "items" together with a list of users under
 * "hotUsers". Both lists start empty, so a response without either key still gives an empty list.
 */
package com.solvonor.xinkaishi.bean.community;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.bean.user.UserDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IdolPostDetailsList implements Serializable {

    @Expose
    @SerializedName("items")
    public List<CommunityThreadDetails> items = new ArrayList<>();

    @Expose
    @SerializedName("hotUsers")
    public List<UserDetails> hotUsers = new ArrayList<>();

}
