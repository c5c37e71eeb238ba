/*
 * Merges consecutive sports chips whose gap is under 15 minutes, unless the first starts in hour
 * 23 and the next in hour 0. It then labels each remaining chip as sitting (1) or moving (2) from
 * its steps per second and returns the results as new DataSports objects. Merging rewrites and
 * removes entries of the list passed in, so the caller's list changes.
 */
package com.ixdevia.corn.blelab.DataBuiler;

import ixdevia.desaysportspatternts.DataSports;
import ixdevia.desaysportspatternts.DataSportsChips;
import ixdevia.desaysportspatternts.DataTime;
import ixdevia.desaysportspatternts.IxdeviaLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SportsBuilder {

    /**
     * 900,000 ms (15 minutes).
     */
    private static long MAX_INTERVAL_TIME = 15 * 60 * 1000; //ms,如果两个时间块时间间隔小于这个值，将这两个时间块整合
    private static List<DataSports> mDataSportsList;
    public static List<DataSports> buildSportsData(List<DataSportsChips> mDataSportsChipsList) {

        mDataSportsList = new ArrayList<>();
        List<DataSportsChips> discard_chips = new ArrayList<>();
        // Stops before the last chip so that i+1 is valid; an empty list or a single chip runs no
        // iterations.
        for (int i = 0;i<mDataSportsChipsList.size()-1;i++){
            DataSportsChips current = mDataSportsChipsList.get(i);
            DataSportsChips next = mDataSportsChipsList.get(i+1);//下一条数据（下一时间段）
            int currentStart = current.getTime().getStartTime().getHours();//取出当前数据的开始时间
            int nextStart = next.getTime().getStartTime().getHours();//取出下一条数据的开始时间
            IxdeviaLog.e("currentStart= " + currentStart + ",nextStart = " + nextStart);
            if (currentStart == 23 && nextStart == 0){
                IxdeviaLog.e("跨夜了，不整合");
            }else {
                // Measured from the current chip's end to the next chip's start, so overlapping
                // chips give a negative gap and are also merged.
                if ((next.getTime().getStartTime().getTime() - current.getTime().getEndTime().getTime()) < MAX_INTERVAL_TIME){//时间间隔小于15分钟进行数据的合并
                    String account = current.getUserAccount();
                    Date start_time = new Date(current.getTime().getStartTime().getTime());
                    Date end_time = new Date(next.getTime().getEndTime().getTime());
                    DataTime chips_time = new DataTime(start_time,end_time);
                    int steps = current.getSportsChipSteps() + next.getSportsChipSteps();//当前数据和下一时间段的数据的步数相加
                    DataSportsChips mDataSportsChips = new DataSportsChips(account,chips_time,steps);
                    // The merged chip replaces the next one so it can chain on. Example: with A, B
                    // and C each 5 minutes apart, A+B goes to index 1 and then A+B+C to index 2,
                    // while A and A+B are marked for removal.
                    mDataSportsChipsList.set(i+1,mDataSportsChips);//将合并的数据作为下一条数据，当前数据稍后移除
                    discard_chips.add(mDataSportsChipsList.get(i));
                }
            }
        }
        // Removes the superseded chips, so each chain keeps only its final merged chip.
        mDataSportsChipsList.removeAll(discard_chips);//移除已被整合的数据
        for (DataSportsChips mDataSportsChips:mDataSportsChipsList){//定义运动属性（静坐与运动）
            String account = mDataSportsChips.getUserAccount();
            int sport_attri = 1;
            int steps = mDataSportsChips.getSportsChipSteps();
            // This is integer seconds. A chip shorter than 1 second gives 0 and stays sitting.
            long second = mDataSportsChips.getTime().getDataLong() /1000;
            // This is integer division, so "more than 2" means at least 3 steps per second.
            // Example: 600 steps over 180 s gives 3, which is moving; 500 steps gives 2, which is
            // sitting.
            if (second > 0 && steps/second >2){//每秒步数大于2
                sport_attri = 2;//运动
            }

            DataSports mDataSports = new DataSports(account,mDataSportsChips.getTime(),steps,sport_attri,false);
            mDataSportsList.add(mDataSports);//将符合的条目加入到列表
        }

        return mDataSportsList;
    }
}
