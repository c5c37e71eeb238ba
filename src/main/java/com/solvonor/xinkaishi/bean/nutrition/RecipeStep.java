/*
 * Holds one recipe step, an image and a description, which Gson fills from "imgUrl" and
 * "description". Neither field has an initializer, so both stay null when their key is missing.
 * getImgUrl returns the literal "img/url" when the image is null or empty.
 */
package com.solvonor.xinkaishi.bean.nutrition;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecipeStep implements Serializable {
    @Expose
    @SerializedName("imgUrl")
    String imgUrl;

    @Expose
    @SerializedName("description")
    String description;

    public String getImgUrl() {
        return TextUtils.isEmpty(imgUrl) ?
                "img/url" :
                imgUrl;
    }

    public RecipeStep setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public RecipeStep setDescription(String description) {
        this.description = description;
        return this;
    }
}
