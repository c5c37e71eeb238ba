package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppData implements Serializable {

    @SerializedName("minBuildNumber")
    @Expose
    long minBuildNumber;

    @SerializedName("maxBuildNumber")
    @Expose
    long maxBuildNumber;

    @SerializedName("warningBuildNumber")
    @Expose
    long warningBuildNumber;

    /**
     * JSON key "androidVersion" maps to a differently named field; rename the field freely but
     * keep the key.
     */
    @SerializedName("androidVersion")
    @Expose
    AndroidData androidData;


    public long getMinBuildNumber() {
        return minBuildNumber;
    }

    public AppData setMinBuildNumber(long minBuildNumber) {
        this.minBuildNumber = minBuildNumber;
        return this;
    }

    public long getMaxBuildNumber() {
        return maxBuildNumber;
    }

    public AppData setMaxBuildNumber(long maxBuildNumber) {
        this.maxBuildNumber = maxBuildNumber;
        return this;
    }

    public long getWarningBuildNumber() {
        return warningBuildNumber;
    }

    public AppData setWarningBuildNumber(long warningBuildNumber) {
        this.warningBuildNumber = warningBuildNumber;
        return this;
    }

    public AndroidData getAndroidData() {
        return androidData;
    }

    public AppData setAndroidData(AndroidData androidData) {
        this.androidData = androidData;
        return this;
    }

    /**
     * Non-static inner class, so each instance holds a reference to its enclosing AppData, and
     * serializing it with Java serialization also serializes that outer object.
     */
    public class AndroidData implements Serializable {

        /**
         * The JSON key "currentVersion" fills versionCode, and "currentVersionStr" fills
         * versionName.
         */
        @SerializedName("currentVersion")
        @Expose
        int versionCode;

        @SerializedName("currentVersionStr")
        @Expose
        String versionName;

        @SerializedName("updateUrl")
        @Expose
        String updateUrl;

        @SerializedName("message")
        @Expose
        String message;

        /**
         * Defaults to false when the key is missing from the response.
         */
        @SerializedName("required")
        @Expose
        boolean isRequired;

        public int getVersionCode() {
            return versionCode;
        }

        public AndroidData setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public String getVersionName() {
            return versionName;
        }

        public AndroidData setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public String getUpdateUrl() {
            return updateUrl;
        }

        public AndroidData setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public String getMessage() {
            return message;
        }

        public AndroidData setMessage(String message) {
            this.message = message;
            return this;
        }

        public boolean isRequired() {
            return isRequired;
        }

        public AndroidData setRequired(boolean required) {
            isRequired = required;
            return this;
        }
    }
}
