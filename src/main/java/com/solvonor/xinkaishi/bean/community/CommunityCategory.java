/*
 * Describes a community board category by id, name, event key, image URL and categoryId, plus a
 * drawable resource and a selection flag that are not mapped to JSON keys. Equality and hashing
 * use only id and name. This lets fixed preset subclasses be found in lists by value.
 */
package com.solvonor.xinkaishi.bean.community;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CommunityCategory implements Serializable {
    @Expose
    public String id;

    @Expose
    @NonNull
    String name;

    @Expose
    public String eventKey;

    @Expose
    public String img;

    @Expose
    String categoryId;

    @DrawableRes
    public int imgRes;

    /**
     * Marked transient, so Java serialization and Gson both skip it.
     */
    public transient boolean select;

    /**
     * The empty-string defaults survive for eventKey, img and categoryId. The id default is
     * overwritten by the argument right after.
     */
    public CommunityCategory(String id, @NonNull String name) {
        this.id = "";
        this.eventKey = "";
        this.img = "";
        this.categoryId = "";
        this.id = id;
        this.name = name;
    }

    public String getCategoryId() {
        return this.categoryId;
    }

    public CommunityCategory setId(String id) {
        this.id = id;
        return this;
    }

    @NonNull
    public String getName() {
        return this.name;
    }

    public CommunityCategory setName(@NonNull String name) {
        this.name = name;
        return this;
    }

    /**
     * Casts without a type check. An argument that is not a CommunityCategory throws
     * ClassCastException, and null throws NullPointerException. Instances of different subclasses
     * with the same id and name compare equal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else {
            CommunityCategory that = (CommunityCategory)o;
            if (this.id != null) {
                if (!this.id.equals(that.id)) {
                    return false;
                }
            } else if (that.id != null) {
                return false;
            }

            return this.name.equals(that.name);
        }
    }

    /**
     * Uses the same two fields as equals and assumes name is non-null.
     */
    public int hashCode() {
        int result = this.id != null?this.id.hashCode():0;
        result = 31 * result + this.name.hashCode();
        return result;
    }
}
