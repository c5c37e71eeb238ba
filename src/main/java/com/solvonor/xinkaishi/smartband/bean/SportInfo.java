/*
 * Holds a sport segment in app form, filled either from a SportsData through setRaw or from a
 * DataSportsChips through getSportInfo. getSportInfo also derives distance from steps and the
 * user's height, and calories from weight and that distance, through BandUtil.
 */
package com.solvonor.xinkaishi.smartband.bean;

import com.ixdevia.desaypatterns.patterns.DataSportsChips;
import com.google.gson.annotations.Expose;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.util.Logging;

import ixdevia.desaysportspatternts.SportsData;

import java.io.Serializable;

public class SportInfo implements Serializable {
    private static final String TAG = "SportInfo";
    @Expose
    public int step;
    @Expose
    public String userId;
    @Expose
    public int times;
    /**
     * Starts at 2; both converters overwrite it with the raw record's type.
     */
    @Expose
    public int state = 2;
    @Expose
    public float calorie;
    @Expose
    public float distance;
    @Expose
    public long startTime;
    @Expose
    public long endTime;

    /**
     * sportsLong is in seconds: 300 gives an end 300000 ms after the start and times of 5 minutes,
     * and integer division drops a partial minute, so 90 gives 1; distance, calorie and userId
     * stay unchanged.
     */
    public void setRaw(SportsData raw) {
        this.startTime = raw.startTime;
        this.endTime = raw.sportsLong * 1000 + startTime;
        this.step = raw.steps;
        this.state = raw.sport_attri;
        times = raw.sportsLong / 60;
    }

    public static SportInfo getSportInfo(DataSportsChips raw, int height, float weight) {
        SportInfo sportInfo = new SportInfo();
        // A null raw returns the defaults: state 2 and zero values.
        if (raw != null) {
            long startTime = raw.getTime().getStartTime().getTime();
            long endTime = raw.getTime().getEndTime().getTime();
            sportInfo.startTime = startTime;
            sportInfo.endTime = endTime;
            sportInfo.step = raw.getSportsChipSteps();
            sportInfo.state = raw.getSportsChipsType();
            // Whole minutes between start and end, taken as an absolute value so reversed times
            // still count up; e.g. 150000 ms gives 2.
            sportInfo.times = (int) (Math.abs(endTime - startTime) / 1000 / 60);
            sportInfo.distance = BandUtil.getDistanceByStep(raw.getSportsChipSteps(), height);
            // Calorie uses the distance set just above, so the distance must be computed first.
            sportInfo.calorie = BandUtil.getCalorie(weight, sportInfo.distance);
            sportInfo.userId = raw.getUserAccount();
            Logging.d(TAG, sportInfo.toString());
        }
        return sportInfo;
    }

    @Override
    public String toString() {
        return "SportInfo{" +
                "step=" + step +
                ", times=" + times +
                ", userId='" + userId + '\'' +
                ", state=" + state +
                ", calorie=" + calorie +
                ", distance=" + distance +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
