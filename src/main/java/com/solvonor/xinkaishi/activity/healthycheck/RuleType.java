/*
 * Maps a user type to the string resources for the nickname and the share text, and holds a
 * process-wide score cache keyed by type. Types 1 and 3 share the "you" strings, type 2 gets the
 * baby strings, and any other value gets the empty string.
 */
package com.solvonor.xinkaishi.activity.healthycheck;

import com.solvonor.xinkaishi.R;

import java.util.HashMap;

public class RuleType {
    public static final int Born = 1;
    public static final int Baby = 2;
    public static final int In_pregnancy = 3;
    /**
     * Every cache accessor is synchronized on the class, so reads and writes from different
     * threads are serialized.
     */
    private static final HashMap<Integer, Integer> SCORE_CACHE = new HashMap<>();

    public static int getResultNickRes(int type) {
        if (type == Baby) return R.string.nick_baby;
        if (type == Born || type == In_pregnancy) return R.string.nick_you;
        // The fallback for any type other than the three constants.
        return R.string.empty;
    }

    public static int getResultShareRes(int type) {
        if (type == Baby) return R.string.share_baby_healthy_check;
        if (type == Born || type == In_pregnancy) return R.string.share_my_healthy_check;
        return R.string.empty;
    }

    public synchronized static boolean hasCache() {
        return !RuleType.SCORE_CACHE.isEmpty();
    }

    synchronized static public void saveCache(int type, int score) {
        RuleType.SCORE_CACHE.put(type, score);
    }

    synchronized static public Integer getCache(int type) {
        return RuleType.SCORE_CACHE.get(type);
    }

    synchronized static public void clearCache() {
        RuleType.SCORE_CACHE.clear();
    }
}
