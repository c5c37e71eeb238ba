/*
 * Maps a weekly notification: an action naming the area it points to, plus its content and an
 * English version. Both strings default to empty and the action defaults to other, so keys missing
 * from the JSON keep those values. getActionType turns a raw string into an action without
 * throwing.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WeeklyNotificationResponse {
    @SerializedName("action")
    @Expose
    NotificationAction action = NotificationAction.other;
    @SerializedName("content")
    @Expose
    String content = "";
    @SerializedName("englishContent")
    @Expose
    String englishContent = "";

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEnglishContent() {
        return englishContent;
    }

    public void setEnglishContent(String englishContent) {
        this.englishContent = englishContent;
    }

    public NotificationAction getAction() {
        return action;
    }

    public void setAction(NotificationAction action) {
        this.action = action;
    }

    public enum NotificationAction {
        allianz,
        community,
        device,
        heartbeat,
        invite,
        journal,
        nutrition,
        product_community,
        rate,
        pregnancy,
        other;

        /**
         * Matches the name exactly and case-sensitively. An unknown name, or a null one, makes
         * valueOf throw; the catch handles it and the result falls back to other. Example:
         * nutrition gives nutrition, but Nutrition gives other.
         */
        public static NotificationAction getActionType(String type) {
            NotificationAction action = other;
            try {
                action = NotificationAction.valueOf(type);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return action;
        }


    }

}
