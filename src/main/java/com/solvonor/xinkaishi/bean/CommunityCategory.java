package com.solvonor.xinkaishi.bean;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Category bean compared by id and name; id may be null, as the "all" category uses.
 */
public class CommunityCategory implements Serializable {

    @SerializedName("id")
    @Expose
    String id = "";

    @SerializedName("name")
    @Expose
    @NonNull
    String name = "";


    public CommunityCategory(String id, @NonNull String name) {
        this.id = id;
        this.name = name;
    }


    public String getId() {
        return id;
    }

    public CommunityCategory setId(String id) {
        this.id = id;
        return this;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public CommunityCategory setName(@NonNull String name) {
        this.name = name;
        return this;
    }


    /**
     * Null ids compare equal to each other, so two categories with null id and the same name are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CommunityCategory that = (CommunityCategory) o;

        return !(id != null ? !id.equals(that.id) : that.id != null) && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // Null id hashes as 0, consistent with equals treating null ids as equal.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + name.hashCode();
        return result;
    }
}
