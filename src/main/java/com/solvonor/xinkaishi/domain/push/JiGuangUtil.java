package com.solvonor.xinkaishi.domain.push;

import android.app.Activity;
import android.app.Application;

import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * JPush set-up for the logged-in user: push follows the user's push setting, the device's alias is
 * the user id (so the server can push to one user) and its tag is the life stage (so it can push
 * to all pregnant users, ...).
 */
public class JiGuangUtil {

    private static final String TAG = "JiGuangUtil";

    /**
     * The stored push setting decides on every call: true resumes push, false stops it. Call it
     * again after that setting changes.
     */
    public static void setPushEnable(Application application) {
        if (Global.getPushNotificationsState()) {
            JPushInterface.resumePush(application.getApplicationContext());
        } else {
            JPushInterface.stopPush(application.getApplicationContext());
        }
    }

    public static void setAliasAndTags(Activity activity, String userId) {
        Set<String> tags = new HashSet<>();
        User me = Global.getMe();
        // A user with no life stage gets an empty tag set, not a null tag.
        if (me.procreateStatus != null) {
            tags.add(me.procreateStatus.name());
        }
        JPushInterface.setAliasAndTags(activity.getApplicationContext(), userId, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                // Any non-zero code is only logged. The alias and tags are not set again.
                if (responseCode != 0) {
                    Logging.w(TAG, "set alias and tags failed: " + responseCode);
                }
            }
        });
    }
}
