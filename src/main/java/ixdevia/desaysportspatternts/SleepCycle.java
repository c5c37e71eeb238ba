/*
 * Records one sleep period's start and its deep and light durations, with Sleep_Long set to their
 * sum at construction.
 */
package ixdevia.desaysportspatternts;

/**
 * 睡眠周期
 */
public class SleepCycle {
    public long Start_Time = 0;
    public int Deep_Sleep_Long = 0;
    public int Light_Sleep_Long = 0;
    public int Sleep_Long = 0;
    SleepCycle(long time, int deep, int light) {
        Sleep_Long = deep + light;
        Deep_Sleep_Long = deep;
        Light_Sleep_Long = light;
        Start_Time = time;
    }
}
