/*
 * Holds a baby's size for display: a fruit name plus average height and weight, read from the JSON
 * keys "averageHeight" and "averageWeight". It also holds a pregnancy info string that starts
 * empty and has no accessor.
 */
package com.solvonor.xinkaishi.bean.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BabySize implements Serializable{
    @Expose
    @SerializedName("fruit")
    String fruit;

    @Expose
    @SerializedName("averageHeight")
    float height;

    @Expose
    @SerializedName("averageWeight")
    float weight;

    @Expose
    public String pregnancyInfo ="";

    public String getFruit() {
        return fruit;
    }

    public BabySize setFruit(String fruit) {
        this.fruit = fruit;
        return this;
    }

    public float getHeight() {
        return height;
    }

    public BabySize setHeight(float height) {
        this.height = height;
        return this;
    }

    public float getWeight() {
        return weight;
    }

    public BabySize setWeight(float weight) {
        this.weight = weight;
        return this;
    }
}
