/*
 * Gson model for a baby profile: id, owner user id, gender, birth and conception dates, name,
 * height, weight and image URL. Setters return this for chaining. The getters smooth over unset
 * values: a null gender reads as Unknown, a zero birth date is passed through unchanged, and an
 * empty image URL gets a fixed fallback. Equality depends only on id.
 */
package com.solvonor.xinkaishi.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.util.DateUtil;

import java.io.Serializable;

public class Baby implements Serializable {

    /**
     * Each gender carries the string resource used to display it; Unknown shows the please_choose
     * prompt.
     */
    public enum Gender{
        Male(R.string.male), Female(R.string.female), Unknown(R.string.please_choose);

        private int textResId;

        Gender(int textResId){
            this.textResId = textResId;
        }

        public int getTextResId() {
            return textResId;
        }
    }

    @SerializedName("id")
    @Expose
    String id = "";

    /**
     * Starts as Unknown, but Gson can still store null here, for example from a JSON null or an
     * unrecognised name; getGender maps that null back to Unknown.
     */
    @SerializedName("gender")
    @Expose
    Gender gender = Gender.Unknown;

    @SerializedName("userId")
    @Expose
    String userId;


    @SerializedName("birthDate")
    @Expose
    long birthDate;

    @SerializedName("conceptionDate")
    @Expose
    long conceptionDate;

    @SerializedName("name")
    @Expose
    String name = "";

    @SerializedName("height")
    @Expose
    double height;

    @SerializedName("weight")
    @Expose
    double weight;

    @SerializedName("imgUrl")
    @Expose
    String imgUrl = "";

    public String getId() {
        return id;
    }

    public Baby setId(String id) {
        this.id = id;

        return this;
    }

    public String getUserId() {
        return userId;
    }

    public Baby setUserId(String userId) {
        this.userId = userId;

        return this;
    }

    public Gender getGender() {
        return gender==null?Gender.Unknown:gender;
    }

    public Baby setGender(Gender gender) {
        this.gender = gender;

        return this;
    }

    public long getBirthDate() {
        return birthDate;
    }

    public Baby setBirthDate(long birthDate) {
        this.birthDate = birthDate;

        return this;
    }

    public long getResetBirthDate() {
        // 0 means the date is not set and is returned as-is rather than passed to
        // DateUtil.resetToDay.
        return birthDate != 0 ? DateUtil.resetToDay(birthDate) : 0;
    }

    public long getConceptionDate() {
        return conceptionDate;
    }

    public Baby setConceptionDate(long conceptionDate) {
        this.conceptionDate = conceptionDate;

        return this;
    }

    public String getName() {
        return name;
    }

    public Baby setName(String name) {
        this.name = name;

        return this;
    }

    public double getHeight() {
        return height;
    }

    public Baby setHeight(double height) {
        this.height = height;

        return this;
    }

    public double getWeight() {
        return weight;
    }

    public Baby setWeight(double weight) {
        this.weight = weight;

        return this;
    }

    public String getImgUrl() {
        // A null or empty URL returns the literal "img/url" instead.
        return TextUtils.isEmpty(imgUrl) ? "img/url" : imgUrl;
    }

    public Baby setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;

        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Baby baby = (Baby) o;

        // Only id is compared; since id defaults to "", two babies that never received an id are
        // equal.
        return id.equals(baby.id);
    }

}
