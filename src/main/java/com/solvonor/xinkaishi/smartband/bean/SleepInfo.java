/*
 * Daily sleep summary converted from a library DataSleep record: getSleepInfo copies the account,
 * the start and end times in epoch milliseconds and the total, deep, light and wake durations, and
 * formats the record's day as yyyyMMdd text.
 */
package com.solvonor.xinkaishi.smartband.bean;

import com.ixdevia.desaypatterns.patterns.DataSleep;
import com.ixdevia.desaypatterns.patterns.DataTime;
import com.google.gson.annotations.Expose;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Logging;

import java.io.Serializable;

public class SleepInfo implements Serializable {

    @Expose
    public String userId;
    @Expose
    public String theDate;
    /**
     * The boxed counters start at 0 so they are non-null even when no raw record was converted.
     */
    @Expose
    public Integer totleTimes = 0;
    @Expose
    public Integer wakeTimes = 0;
    @Expose
    public Integer lightTimes = 0;
    @Expose
    public Integer deepTimes = 0;
    @Expose
    public long beginTime;
    @Expose
    public long endTime;

    public static SleepInfo getSleepInfo(DataSleep raw) {
        SleepInfo sleepIf = new SleepInfo();
        // A null raw gives an object with only the zero counters set.
        if (raw != null) {
            sleepIf.userId = raw.getUserAccount();
            sleepIf.theDate = DateUtil.getFormatDate(DataTime.getDateFromDay(raw.getTime().getDay()), "yyyyMMdd");
            Logging.d("sync", "sleepIf.theDate = " + sleepIf.theDate);
            sleepIf.beginTime = raw.getTime().getStartTime().getTime();
            sleepIf.endTime = raw.getTime().getEndTime().getTime();
            sleepIf.totleTimes = raw.getSleepLong();
            sleepIf.deepTimes = raw.getDeepSleepLong();
            sleepIf.lightTimes = raw.getLightSleepLong();
            sleepIf.wakeTimes = raw.getWakeUpLong();
        }
        return sleepIf;
    }
}
