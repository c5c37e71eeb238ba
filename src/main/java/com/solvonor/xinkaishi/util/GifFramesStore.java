/*
 * Stores two frame sequences and their per-frame intervals for playing stepwise animations. Each
 * array is played in order, one entry per interval, so an animation's length is its entry count
 * times its interval. A value repeated several times in a row stays on screen for that many
 * intervals instead of needing a separate duration.
 */
package com.solvonor.xinkaishi.util;

public class GifFramesStore {

    /**
     * 31 distinct entries, each shown once, so a full pass takes 31 × 80 = 2480 interval units.
     */
    public static final int[] HEARTBEAT_TUTORIAL_STEP_1_FRAMES = new int[]{
            2130838233, 2130838234, 2130838235, 2130838236,
            2130838237, 2130838238, 2130838239, 2130838240,
            2130838241, 2130838242, 2130838243, 2130838244,
            2130838245, 2130838246, 2130838247, 2130838248,
            2130838249, 2130838250, 2130838251, 2130838252,
            2130838253, 2130838254, 2130838255, 2130838256,
            2130838257, 2130838258, 2130838259, 2130838260,
            2130838261, 2130838262, 2130838263,
    };

    /**
     * 66 entries. Repeats set the holds: the third value from 2130838288 lasts 3 intervals,
     * 2130838300 lasts 4, and the final value repeats 24 times, holding 24 × 80 = 1920 units of
     * the 66 × 80 = 5280 total.
     */
    public static final int[] HEARTBEAT_TUTORIAL_STEP_4_FRAMES = new int[]{
            2130838264, 2130838265, 2130838266, 2130838267,
            2130838268, 2130838269, 2130838270, 2130838271,
            2130838272, 2130838273, 2130838274, 2130838275,
            2130838276, 2130838277, 2130838278, 2130838279,
            2130838280, 2130838281, 2130838282, 2130838283,
            2130838284, 2130838285, 2130838286, 2130838287,
            2130838288, 2130838288, 2130838288,
            2130838289, 2130838290, 2130838291, 2130838292,
            2130838293, 2130838294, 2130838295, 2130838296,
            2130838297, 2130838298, 2130838299,
            2130838300, 2130838300, 2130838300, 2130838300,

            2130838301, 2130838301, 2130838301, 2130838301,
            2130838301, 2130838301, 2130838301, 2130838301,
            2130838301, 2130838301, 2130838301, 2130838301,
            2130838301, 2130838301, 2130838301, 2130838301,
            2130838301, 2130838301, 2130838301, 2130838301,
            2130838301, 2130838301, 2130838301, 2130838301,
    };

    /**
     * Both sequences use the same interval, so their relative speed is set only by the repeats.
     */
    public static final int HEARTBEAT_TUTORIAL_STEP_1_INTERVAL = 80;
    public static final int HEARTBEAT_TUTORIAL_STEP_4_INTERVAL = 80;
}
