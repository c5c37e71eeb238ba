/*
 * Turns a numeric score into a localized level caption and styles a TextView with a user's grade
 * level. getScoreLv maps score ranges to level string resources, and getScoreLvStr formats that
 * resource with a localized role name. The setScoreLvStr overloads write the grade text and pick
 * one of four colors by level band. The three-argument overload turns color on, and the
 * four-argument one turns the grade name off.
 */
package com.solvonor.xinkaishi.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.bean.score.UserScore;

public class ScoreLevelUtil {

    /**
     * Level codes compared case-insensitively with UserScore.getGradeLv to choose a color band.
     */
    private static final String LV_1 = "Lv1";
    private static final String LV_2 = "Lv2";
    private static final String LV_3 = "Lv3";
    private static final String LV_4 = "Lv4";
    private static final String LV_5 = "Lv5";
    private static final String LV_6 = "Lv6";
    private static final String LV_7 = "Lv7";
    private static final String LV_8 = "Lv8";
    private static final String LV_9 = "Lv9";
    private static final String LV_10 = "Lv10";

    /**
     * Each range includes its upper bound: 100 gives level 1, 101 gives level 2, 7500 gives level
     * 8 and 7501 gives level 9. Negative scores match no branch and keep the level 1 default.
     */
    public static int getScoreLv(int score) {
        int resId = R.string.score_lv_1;
        if (score >= 0 && score <= 100) {
            resId = R.string.score_lv_1;
        } else if (score > 100 && score <= 300) {
            resId = R.string.score_lv_2;
        } else if (score > 300 && score <= 600) {
            resId = R.string.score_lv_3;
        } else if (score > 600 && score <= 1000) {
            resId = R.string.score_lv_4;
        } else if (score > 1000 && score <= 1500) {
            resId = R.string.score_lv_5;
        } else if (score > 1500 && score <= 2500) {
            resId = R.string.score_lv_6;
        } else if (score > 2500 && score <= 4500) {
            resId = R.string.score_lv_7;
        } else if (score > 4500 && score <= 7500) {
            resId = R.string.score_lv_8;
        } else if (score > 7500) {
            resId = R.string.score_lv_9;
        }
        return resId;
    }

    /**
     * Returns an empty string when there is no context. An empty role or Mom becomes the localized
     * mother label and Dad the localized father label. Any other role is passed through unchanged
     * as the format argument of the level string.
     */
    public static String getScoreLvStr(Context context, int score, String roleName) {
        if (context == null) {
            return "";
        }
        int resId = getScoreLv(score);

        if ((TextUtils.isEmpty(roleName) || roleName.equals("Mom"))) {
            roleName = context.getString(R.string.my_role_mom);
        } else if (roleName.equals("Dad")) {
            roleName = context.getString(R.string.my_role_dad);
        }

        return context.getString(resId, roleName);
    }

    public static boolean setScoreLvStr(Context context, TextView content, UserScore userScore, boolean needSetColor) {
        return setScoreLvStr(context, content, userScore, needSetColor, false);
    }

    /**
     * Always returns true, including when the view or score is null and nothing is done. The text
     * is the grade level, optionally followed by a dot and the grade name.
     */
    public static boolean setScoreLvStr(Context context, TextView content, UserScore userScore, boolean needSetColor, boolean needDisplayGradeName) {
        if (content == null || userScore == null) {
            return true;
        }
        if (needDisplayGradeName) {
            content.setText(userScore.getGradeLv() + "." + userScore.getGradeName());
        } else {
            content.setText(userScore.getGradeLv());

        }


        // Levels Lv1 to Lv3, Lv4 to Lv5, Lv6 to Lv8 and Lv9 to Lv10 get colors one to four. Any
        // other value, or needSetColor false, leaves the current text color in place.
        String lv = userScore.getGradeLv();
        if (LV_1.equalsIgnoreCase(lv) || LV_2.equalsIgnoreCase(lv) || LV_3.equalsIgnoreCase(lv)) {
            if (needSetColor) {
                content.setTextColor(context.getResources().getColor(R.color.lv_color_1));
            }

        } else if (LV_4.equalsIgnoreCase(lv) || LV_5.equalsIgnoreCase(lv)) {
            if (needSetColor) {
                content.setTextColor(context.getResources().getColor(R.color.lv_color_2));
            }
        } else if (LV_6.equalsIgnoreCase(lv) || LV_7.equalsIgnoreCase(lv) || LV_8.equalsIgnoreCase(lv)) {
            if (needSetColor) {
                content.setTextColor(context.getResources().getColor(R.color.lv_color_3));
            }
        } else if (LV_9.equalsIgnoreCase(lv) || LV_10.equalsIgnoreCase(lv)) {
            if (needSetColor) {
                content.setTextColor(context.getResources().getColor(R.color.lv_color_4));
            }
        }

        return true;
    }

    public static boolean setScoreLvStr(Context context, TextView content, UserScore userScore) {
        return setScoreLvStr(context, content, userScore, true);
    }

}
