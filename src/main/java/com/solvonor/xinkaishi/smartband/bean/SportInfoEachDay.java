/*
 * Daily activity total built from a library DataHistorySports by getSportInfoEachDay. It copies
 * the day as yyyyMMdd text, the steps, the total duration and the account, then derives distance
 * from steps and height and calories from weight and that distance through BandUtil.
 */
package com.solvonor.xinkaishi.smartband.bean;

import com.ixdevia.desaypatterns.patterns.DataHistorySports;
import com.ixdevia.desaypatterns.patterns.DataTime;
import com.google.gson.annotations.Expose;
import com.solvonor.xinkaishi.smartband.util.BandUtil;
import com.solvonor.xinkaishi.util.DateUtil;

import java.io.Serializable;

public class SportInfoEachDay implements Serializable {
    private static final String TAG = "SportInfoEachDay";
    @Expose
    public float calorie = 0;
    @Expose
    public float distance = 0;
    @Expose
    public int step;
    @Expose
    public String theDate;
    @Expose
    public int totalTimes;
    @Expose
    public String userId;

    public SportInfoEachDay() {
    }

    public static SportInfoEachDay getSportInfoEachDay(DataHistorySports raw, int height, float weight) {
        SportInfoEachDay sportInfoEachDay = new SportInfoEachDay();
        // A null raw leaves every number at 0 and the date and user null.
        if (raw != null) {
            sportInfoEachDay.theDate = DateUtil.getFormatDate(DataTime.getDateFromDay(raw.getSportsDay()), "yyyyMMdd");
            sportInfoEachDay.step = raw.getTotalSportsSteps();
            sportInfoEachDay.distance = BandUtil.getDistanceByStep(raw.getTotalSportsSteps(), height);
            // Calorie uses the distance computed on the line before, so these two assignments must
            // stay in this order.
            sportInfoEachDay.calorie = BandUtil.getCalorie(weight, sportInfoEachDay.distance);
            sportInfoEachDay.userId = raw.getUserAccount();
            sportInfoEachDay.totalTimes = raw.getTotalSportsLong();
        }
        return sportInfoEachDay;
    }

    @Override
    public String toString() {
        return "SportInfoEachDay{" +
                "calorie=" + calorie +
                ", distance=" + distance +
                ", step=" + step +
                ", theDate='" + theDate + '\'' +
                ", totalTimes=" + totalTimes +
                ", userId='" + userId + '\'' +
                '}';
    }
}
