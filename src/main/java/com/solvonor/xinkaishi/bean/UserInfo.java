package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import roboguice.util.Strings;

/**
 * Public profile bean; string fields default to empty and the long fields to 0 when absent.
 */
public class UserInfo implements Serializable {

    @SerializedName("about")
    @Expose
    String about = "";

    @SerializedName("dueDate")
    @Expose
    long dueDate;

    @SerializedName("imgPath")
    @Expose
    String imgUrl = "";

    @SerializedName("birthday")
    @Expose
    long birthday;

    @SerializedName("occupation")
    @Expose
    String occupation = "";

    @SerializedName("city")
    @Expose
    String city = "";

    @SerializedName("nickName")
    @Expose
    String nickname = "";


    public UserInfo() {
    }


    public long getBirthday() {
        return birthday;
    }

    public UserInfo setBirthday(long birthday) {
        this.birthday = birthday;
        return this;
    }

    public long getDueDate() {
        return dueDate;
    }

    public UserInfo setDueDate(long dueDate) {
        this.dueDate = dueDate;
        return this;
    }

    public String getAbout() {
        return about;
    }

    public UserInfo setAbout(String about) {
        this.about = about;
        return this;
    }

    public String getImgUrl() {
        // Empty or null paths yield the placeholder "img/url" rather than an empty string, so
        // callers always get a non-empty value.
        return Strings.isEmpty(imgUrl) ? "img/url" : imgUrl; //NON-NLS
    }

    public UserInfo setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    public String getOccupation() {
        return occupation;
    }

    public UserInfo setOccupation(String occupation) {
        this.occupation = occupation;
        return this;
    }

    public String getCity() {
        return city;
    }

    public UserInfo setCity(String city) {
        this.city = city;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public UserInfo setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }
}
