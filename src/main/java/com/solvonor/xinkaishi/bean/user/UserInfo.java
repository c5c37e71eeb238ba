/*
 * Public profile of a user: birthday and due date as longs, text fields that default to empty
 * strings, a vip flag and a notification flag. Setters return this for chaining. getImgUrl is the
 * only accessor that alters what it returns, putting a placeholder path in place of an empty
 * image.
 */
package com.solvonor.xinkaishi.bean.user;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo implements Serializable {
    @SerializedName("birthday")
    @Expose
    long birthday;
    @SerializedName("dueDate")
    @Expose
    long dueDate;
    @SerializedName("about")
    @Expose
    String about = "";
    /**
     * The field name differs from its JSON key, imgPath. Renaming the field leaves parsing
     * unchanged, but editing the annotation changes which key is read.
     */
    @SerializedName("imgPath")
    @Expose
    String imgUrl = "";
    @SerializedName("occupation")
    @Expose
    String occupation = "";
    @SerializedName("city")
    @Expose
    String city = "";
    /**
     * The JSON key nickName has a capital N while the field name is all lowercase.
     */
    @SerializedName("nickName")
    @Expose
    String nickname = "";

    @SerializedName("vip")
    @Expose
    boolean vip;

    @Expose
    public boolean notificationClose;

    public UserInfo(){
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

    /**
     * Falls back to the literal "img/url" when imgUrl is null or empty. A stored empty value stays
     * empty in the field; only the returned value changes.
     */
    public String getImgUrl() {
        return TextUtils.isEmpty(imgUrl) ? "img/url" : imgUrl;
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

    public UserInfo setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isVip() {
        return vip;
    }

    public UserInfo setVip(boolean vip) {
        this.vip = vip;
        return this;
    }
}
