/*
 * Stand-in for the JPush Android SDK's TagAliasCallback (cn.jpush.android.api), which Maven
 * Central does not serve: the answer to JPushInterface.setAliasAndTags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
