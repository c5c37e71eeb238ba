/*
 * Supplies the defaults and bounds for a due-date picker and computes a due date from the last
 * period and the cycle length. Every value is measured from the current clock at the moment of the
 * call, so results shift from day to day.
 */
package com.solvonor.xinkaishi.domain.action;

import java.util.Calendar;

public class DueDateDomain {

    private static final int MIN_MENSTRUATION_CYCLE = 20;
    private static final int MAX_MENSTRUATION_CYCLE = 45;
    /**
     * The 279l literal keeps the product in long arithmetic; 279 days is 24,105,600,000 ms, which
     * is beyond the int range.
     */
    private static final long GESTATION_PERIOD_IN_MILLIS = 279l * 24 * 60 * 60 * 1000;

    public Calendar getDefaultDueDate(){
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 181);
        return calendar;
    }

    public long getSelectMaxDate(){
        return System.currentTimeMillis() + GESTATION_PERIOD_IN_MILLIS;
    }

    public Calendar getLatestMenstruation(){
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        return calendar;
    }

    public long getLatestMenstruationSelectMinDate(){
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -270);
        return calendar.getTimeInMillis();
    }

    public int getMinMenstruationCycle(){
        return MIN_MENSTRUATION_CYCLE;
    }

    public int getMaxMenstruationCycle(){
        return MAX_MENSTRUATION_CYCLE;
    }

    /**
     * Example: last period 30 days ago with a 28-day cycle gives 280 days after it, or 250 days
     * from now, which is under the 279-day cap. Last period today with a 45-day cycle gives 297
     * days and is clamped to now plus 279 days.
     */
    public long cal(Calendar latestMenstruation, int menstruationCycle){

        // due date = last menstruation + cycle length + 252 days, capped at the selectable maximum
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(latestMenstruation.getTimeInMillis());
        calendar.add(Calendar.DAY_OF_MONTH, menstruationCycle + 252);

        long dueDate = calendar.getTimeInMillis();

        if (dueDate > getSelectMaxDate()){
            dueDate = getSelectMaxDate();
        }
        return dueDate;
    }

}
