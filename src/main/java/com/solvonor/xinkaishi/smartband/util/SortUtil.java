/*
 * Builds one SportInfoEachDay holding per-day averages over a list of history sport records. It
 * sums steps and seconds across all records, divides each by days, and derives distance and
 * calories from the averaged steps using the height and weight from BandUtil. The date label comes
 * from minTime alone.
 */
package com.solvonor.xinkaishi.smartband.util;

import com.ixdevia.desaypatterns.patterns.DataHistorySports;
import com.solvonor.xinkaishi.smartband.bean.SportInfoEachDay;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Logging;

import java.util.Date;
import java.util.List;

public class SortUtil {

    public static SportInfoEachDay sortDataStepList(List<DataHistorySports> dataHistorySportsList, long minTime, long maxTime, int days) {
        SportInfoEachDay sportInfoEachDay = new SportInfoEachDay();
        sportInfoEachDay.theDate = DateUtil.getFormatDate(new Date(minTime), "yyyyMMdd");

        Logging.d("date = " + sportInfoEachDay.theDate);

        int height = (int) BandUtil.getHeight();
        float weight = BandUtil.getWeight();


        // For a null or empty list, only theDate is set, and the other fields keep their defaults.
        if (dataHistorySportsList != null && (!dataHistorySportsList.isEmpty())) {
            int allStep = 0;
            long allSeconds = 0;

            for (DataHistorySports dhs : dataHistorySportsList) {
                allStep += dhs.getTotalSportsSteps();
                allSeconds += dhs.getTotalSportsLong();
            }

            // Uses integer division: 20000 steps over 3 days gives 6666. A days value of 0 throws
            // ArithmeticException.
            sportInfoEachDay.step = allStep / days;
            sportInfoEachDay.distance = BandUtil.getDistanceByStep(allStep / days, height);
            sportInfoEachDay.calorie = BandUtil.getCalorie(weight, sportInfoEachDay.distance);
            // The long seconds average is cast to int after dividing.
            sportInfoEachDay.totalTimes = (int) (allSeconds / days);
        }


        return sportInfoEachDay;
    }
}
