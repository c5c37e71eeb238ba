/*
 * Represents one sleep segment with start and end in epoch milliseconds and a state code. convert
 * maps a library SleepData into it, and equals and hashCode cover startTime, endTime, state and
 * times, so segments with equal values match in hash-based collections.
 */
package com.solvonor.xinkaishi.smartband.bean;

import com.google.gson.annotations.Expose;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Logging;

import ixdevia.desaysportspatternts.SleepData;

import java.io.Serializable;
import java.util.Date;

public class SleepState implements Serializable {
    public static final int STATUE_WAKE_UP = 0;
    public static final int STATUE_DEEP_SLEEP = 3;
    public static final int STATUE_LIGHT_SLEEP = 2;
    @Expose
    public long startTime;
    @Expose
    public long endTime;
    @Expose
    public int state;
    /**
     * Defaults to 600 and is set by neither the constructor nor convert, yet equals and hashCode
     * include it.
     */
    @Expose
    public int times = 600;

    public SleepState(long startTime, long endTime, int state) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.state = state;
    }

    /**
     * Any sleep type other than light or deep maps to wake; the end is the start plus Sleep_Long
     * seconds, e.g. a Sleep_Long of 600 puts the end 600000 ms after the start.
     */
    public static SleepState convert(SleepData raw) {
        int state = 0;
        if (raw.Sleep_Type == SleepData.SLEEP_TYPE_LIGHT_SLEEP) {
            state = STATUE_LIGHT_SLEEP;
        } else if (raw.Sleep_Type == SleepData.SLEEP_TYPE_DEEP_SLEEP) {
            state = STATUE_DEEP_SLEEP;
        } else {
            state = STATUE_WAKE_UP;
        }
        long startTime = raw.Start_Time.getTime();
        // These formatted strings feed only the debug log.
        String s = DateUtil.getFormatDate(new Date(startTime), "yyyyMMddHHmmss");
        String e = DateUtil.getFormatDate(new Date(startTime + raw.Sleep_Long * 1000), "yyyyMMddHHmmss");

        Logging.d("SleepState", "start = " + s + "  end = " + e);
        return new SleepState(raw.Start_Time.getTime(), raw.Start_Time.getTime() + raw.Sleep_Long * 1000, state);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SleepState that = (SleepState) o;

        if (startTime != that.startTime) return false;
        if (endTime != that.endTime) return false;
        if (state != that.state) return false;
        return times == that.times;

    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XOR of its high and low halves, the same way
        // Long.hashCode does, then combines the fields with multiplier 31.
        int result = (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + state;
        result = 31 * result + times;
        return result;
    }
}
