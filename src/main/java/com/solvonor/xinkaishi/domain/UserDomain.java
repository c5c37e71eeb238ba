/*
 * Static helpers answer questions about the current user held by Global: whether someone is logged
 * in, whether a user or id is the current user, the baby's birth or due date, and whether the baby
 * is born. A static slot holds a temporary Baby. Instance methods clear cached avatar images and
 * pick a localized role label.
 */
package com.solvonor.xinkaishi.domain;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.Baby;
import com.solvonor.xinkaishi.bean.score.UserScoreDetail;
import com.solvonor.xinkaishi.bean.user.ProcreateStatus;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.util.Global;

public class UserDomain {

    public static final String Mom = "Mom";
    public static final String Dad = "Dad";

    /**
     * Shared by the whole process; it holds whatever was last set, including null, until replaced.
     */
    private static Baby tempBaby;

    public static boolean isLogin() {
        // Either a cookie or an OAuth token is enough to count as logged in.
        return Global.hasUcnCookie() || Global.hasOAuthToken();
    }


    public static boolean hasEarnedScore(UserScoreDetail userScoreDetail) {
        return userScoreDetail != null && userScoreDetail.getScoreEarned() > 0 && userScoreDetail.getScoreRuleType() != null;
    }

    public static boolean isMe(User user){
        return user != null && isMe(user.getId());
    }

    public static boolean isMe(String uuid){
        // uuid must be non-null, since equals is called on it. When no current user is set, the
        // result is false.
        return (Global.getMe()!=null)&&uuid.equals(Global.getMe().getId());
    }

    public static void setTempBaby(Baby tempBaby) {
        UserDomain.tempBaby = tempBaby;
    }

    public static Baby getTempBaby() {
        return tempBaby;
    }

    /**
     * Returns the current baby's birth date once the baby is born and it is set,
     * otherwise the user's due date.
     */
    public static long getBabyBirthDateOrDueDate() {
        // Global.getMe() must be non-null. For gotBaby, a birth date of 0 falls back to the due
        // date, and statuses other than pregnant and gotBaby also return the due date.
        User user = Global.getMe();
        if (user.procreateStatus == ProcreateStatus.pregnant) {
            return user.getUserInfo().getDueDate();
        } else if (user.procreateStatus == ProcreateStatus.gotBaby) {
            return user.getCurrentBaby().getBirthDate() != 0 ? user.getCurrentBaby().getBirthDate() : user.getUserInfo().getDueDate();
        }
        return user.getUserInfo().getDueDate();
    }



    public void invalidateAvatar(User updateUserWrapper) {
        if (updateUserWrapper.getUserInfo().getImgUrl() !=null){
            // The URL is removed from both the API cache and Picasso's cache so that the next load
            // fetches the new image. A null URL skips both steps.
            ApiGateway.invalidateCache(updateUserWrapper.getUserInfo().getImgUrl());
            KaishiApp.getPicasso().invalidate(updateUserWrapper.getUserInfo().getImgUrl());
        }
    }


    public  String getUserRole(@NonNull Context context,@NonNull User user) {
        // Only an exact "Dad" role gives the dad label; any other value, including null, gives the
        // mom label.
        return UserDomain.Dad.equals(user.getRole()) ? context.getString(R.string.my_role_dad) : context.getString(R.string.my_role_mom);
    }

    public static boolean getBabyIsBorn() {
        return Global.getMe().procreateStatus == ProcreateStatus.gotBaby;
    }
}
