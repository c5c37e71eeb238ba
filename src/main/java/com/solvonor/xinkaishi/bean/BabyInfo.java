/*
 * Holds one week's baby size record (height, weight and an image resource id). Instances come only
 * from newInstance, because the constructor is private. The setters return this for chaining, and
 * the class has no Gson annotations.
 */
package com.solvonor.xinkaishi.bean;

import java.io.Serializable;

public class BabyInfo implements Serializable{

    private int week;
    private float height;
    private float weight;
    private int imageResId;

    private BabyInfo(int week, float height, float weight, int imageResId) {
        this.week = week;
        this.height = height;
        this.weight = weight;
        this.imageResId = imageResId;
    }

    public static BabyInfo newInstance(int week, float height, float weight, int imageResId) {
        return new BabyInfo(week, height, weight, imageResId);
    }

    public int getWeek() {
        return week;
    }

    public BabyInfo setWeek(int week) {
        this.week = week;

        return this;
    }

    public float getHeight() {
        return height;
    }

    public BabyInfo setHeight(float height) {
        this.height = height;

        return this;
    }

    public float getWeight() {
        return weight;
    }

    public BabyInfo setWeight(float weight) {
        this.weight = weight;

        return this;
    }

    public int getImageResId() {
        return imageResId;
    }

    public BabyInfo setImageResId(int imageResId) {
        this.imageResId = imageResId;

        return this;
    }
}
