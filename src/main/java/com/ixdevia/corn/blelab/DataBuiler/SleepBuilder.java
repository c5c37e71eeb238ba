/*
 * Turns a time-ordered list of sleep chips into sleep records of the form
 * "startMillis,type,type,...,endMillis". The public buildSleepData filters chips by type and feeds
 * them one by one to the private overload. That overload groups them in the shared static
 * sleepDataList and closes a block on a large time gap or a closing type. buildSleep filters each
 * block by how long its deep-sleep runs are for the time of day and by its share of light sleep,
 * then appends a record to sleep_list. SpliceSleeps then trims those records and joins them into
 * at most one. sleepDataList is not emptied by the public method, so chips left after the last
 * closing chip stay there for the next call.
 */
package com.ixdevia.corn.blelab.DataBuiler;

import ixdevia.desaysportspatternts.DataSleepChip;
import ixdevia.desaysportspatternts.IxdeviaLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SleepBuilder {
//        type-->11:light sleep/12:deep sleep/1:wakeup/0:nosleep
    public static long TIME_BLOCK_TEN_MIN = 11 * 60* 1000;//max gap between two sleep chips of one block

    /**
     * Turns on the per-record log dump at the start of SpliceSleeps and the final log at its end.
     */
    private static boolean SLEEP_BUILDER_DEBUG = true;
    /**
     * Output of the current call; replaced with a new list by each public call, and SpliceSleeps
     * may reassign it to a subList view.
     */
    private static List<String> sleep_list;

    /**
     * The block being collected; static, so it outlives a single call.
     */
    private static List<DataSleepChip> sleepDataList = new ArrayList<>();
    /**
     * Minutes of the day: 540, 1380 and 1439.
     */
    private static int Nine_oClock = 9 * 60;
    private static int Twenty_three_oClock = 23 * 60;
    private static int Twenty_four_oClock = 24 * 60 -1;
    /**
     * 600, the seconds of one 10-minute chip; used as a weight when adding up sleep time.
     */
    private static int ten_minutes = 10 * 60;

    /**
     * 1,200,000 ms (20 minutes). Two records are merged only when the gap between them is shorter
     * than this.
     */
    private static long Splice_Interval= 20 * 60 * 1000;//合并时间间隔

    public static List<String> buildSleepData(List<DataSleepChip> mDataSleepChipList)
    {
        sleep_list  = new ArrayList<>();

        if (mDataSleepChipList.size() <= 0){
            return sleep_list;
        }else {
            for (DataSleepChip sleepdata:mDataSleepChipList){
                // Types 4 to 10 and negative types are skipped. Types 11 and 12 extend a block;
                // the others accepted here close it.
                if (sleepdata.getSleepChipsType() == 11 || sleepdata.getSleepChipsType() == 12|| sleepdata.getSleepChipsType() == 0x00 || sleepdata.getSleepChipsType() == 0x01 || sleepdata.getSleepChipsType() == 0x02 || sleepdata.getSleepChipsType() == 0x03 || sleepdata.getSleepChipsType() >= 13) {

                    buildSleepData(sleepdata);
                }
            }
            // SpliceSleeps parses records, so it runs only when buildSleep produced at least one.
            if (sleep_list.size() > 0)
            {
                SpliceSleeps();
            }
            return sleep_list;
        }
    }

    /**
     * A chip that starts more than TIME_BLOCK_TEN_MIN after the previous one closes the block built
     * so far and starts the next one. A closing type is added first, so it is kept as the block's
     * last chip.
     */
    private static void buildSleepData(DataSleepChip sleepdata)
    {
        IxdeviaLog.e("buildSleepData start = " + sleepdata.getTime().getStartTime() + ",type = " + sleepdata.getSleepChipsType());
        boolean buildSleepNow = false;
        // The chip is added first, so the gap check can read the previous chip at size - 2.
        sleepDataList.add(sleepdata);
        if (sleepDataList.size() > 1){
            if ((sleepdata.getTime().getStartTime().getTime() - sleepDataList.get(sleepDataList.size() - 2).getTime().getStartTime().getTime()) > TIME_BLOCK_TEN_MIN){//睡眠时间块时间间隔过大
                // Takes the new chip out so that the closed block is built without it.
                sleepDataList.remove(sleepdata);
                // A block of a single chip is dropped without building.
                if (sleepDataList.size() > 1){
                    buildSleep();
                }
                // removeAll of the list itself empties it.
                sleepDataList.removeAll(sleepDataList);
                sleepDataList.add(sleepdata);
            }
        }
        // Example: chips at 00:00 (11), 00:10 (12), 00:20 (1) are all within 11 minutes of each
        // other. The type-1 chip closes a three-chip block, which is built and then cleared. Types
        // 11 and 12 never close a block on their own.
        if (sleepdata.getSleepChipsType() == 0x00 || sleepdata.getSleepChipsType() == 0x03  || sleepdata.getSleepChipsType() == 0x01  || sleepdata.getSleepChipsType() == 0x02 || sleepdata.getSleepChipsType() >= 13){
            buildSleepNow = true;
        }

        if (buildSleepNow){
            if (sleepDataList.size() > 1){
                buildSleep();
            }
            sleepDataList.removeAll(sleepDataList);
        }
    }

    /**
     * Walks the block and counts each run of consecutive deep chips (type 12). When a non-deep
     * chip ends a run, the run is checked: a run of 5 to 16 chips is compared with a limit that
     * depends on the time of day, and a run over 16 chips throws away everything collected so far.
     * What survives becomes a record only if it is long enough and more than 20% of it is light
     * sleep.
     */
    private static void buildSleep() {
        Date deep_slp_start_time = null;//deep sleep start time
        int deep_slp_counter = 0;
        boolean allClear = false;
        boolean isDeepSleepMore = false;
        int isDeepSleepMoreLocation = -1;
        List<DataSleepChip> finalSleepDataList = new ArrayList<>();
        for (DataSleepChip mSleepData:sleepDataList){
            IxdeviaLog.e("buildSleep mSleepData.type=" +mSleepData.getSleepChipsType());
            // The start time is overwritten on every chip until a deep chip arrives, so it ends up
            // as the start of the run's first deep chip.
            if (deep_slp_counter == 0)
            {
                deep_slp_start_time = mSleepData.getTime().getStartTime();//记录深睡开始时间
            }
            if (mSleepData.getSleepChipsType() == 12){
                deep_slp_counter ++;
            }else {
                // Runs of 1 to 4 deep chips (under 50 minutes) are never checked.
                if (deep_slp_counter <= 16 && deep_slp_counter > 4){
                    int max_deep_slp = 5;
                    // getHours and getMinutes read the local time in the default time zone.
                    int current_deep_slp_start = deep_slp_start_time.getHours() * 60 + deep_slp_start_time.getMinutes();//深睡开始时间（分钟为单位）
                    // Each chip counts as 10 minutes. Example: a start at 23:30 gives 1410; 8
                    // chips give an end of 1490.
                    int current_deep_slp_end = current_deep_slp_start + deep_slp_counter * 10;//深睡结束时间（分钟为单位）
                    // Wraps past midnight: 1490 is over 1439 and 1410 is over 1380, so the end
                    // becomes 1490 - 1439 = 51.
                    if (current_deep_slp_end > Twenty_four_oClock && current_deep_slp_start > Twenty_three_oClock){
                        current_deep_slp_end = current_deep_slp_end - Twenty_four_oClock;
                    }

                    // b1 to b4 are used only in the log line below; the if-chain tests the same
                    // ranges itself. If no branch matches, the limit stays 5.
                    boolean b1 = current_deep_slp_end < Twenty_three_oClock && current_deep_slp_start > Nine_oClock;//深睡在9:00-23：00 之间
                    boolean b2 = (current_deep_slp_start > Twenty_three_oClock && current_deep_slp_end < Twenty_four_oClock )|| (current_deep_slp_start > Twenty_three_oClock && current_deep_slp_end < Nine_oClock);//深睡在23：00-9：00之间
                    boolean b3 = (current_deep_slp_start < Nine_oClock && current_deep_slp_end > Nine_oClock);//深睡为两段时间（跨夜了）
                    boolean b4 = (current_deep_slp_start > Nine_oClock && current_deep_slp_start < Twenty_three_oClock) ;//深睡开始时间在9：00-23：00之间
                    IxdeviaLog.e("deep_slp_counter = " + deep_slp_counter + ",b1234" + b1 + b2 + b3 + b4);
                    //深睡比例几种计算方法
                    if (current_deep_slp_end < Twenty_three_oClock && current_deep_slp_start > Nine_oClock) {//深睡在9：00-23：00之间
                        max_deep_slp = 5;
                        // allClear is never reset, so once a daytime run has been seen it holds
                        // for the rest of the block.
                        allClear = true;
                    }else if (current_deep_slp_start > Twenty_three_oClock &&current_deep_slp_end < Twenty_four_oClock ||(current_deep_slp_start > 0 && current_deep_slp_end < Nine_oClock) || (current_deep_slp_start > Twenty_three_oClock && current_deep_slp_start < Twenty_four_oClock && current_deep_slp_end < Nine_oClock)) {//深睡在23：00-9：00之间
                        // The limit of 16 equals the top of the range checked here, so a night run
                        // is never cut.
                        max_deep_slp = 16;
                    }else if (current_deep_slp_start < Nine_oClock && current_deep_slp_end > Nine_oClock) {//深睡为两段时间（跨夜了）
                        // parm is the fraction of the run's minutes after 9:00, and the limit is
                        // 16*parm + 5*(1-parm). Example: a start at 8:20 (500) with 8 chips ends
                        // at 580. parm = 40/80 = 0.5, so the limit is (int)10.5 = 10, and 8 chips
                        // are kept.
                        double parm = (1.0 * (current_deep_slp_end - Nine_oClock)) / (1.0 * 10 * deep_slp_counter);
                        max_deep_slp = (int) (16.0 * parm + (1 - parm) * 5);
                    }else if (current_deep_slp_start > Nine_oClock && current_deep_slp_start < Twenty_three_oClock) {
                        // Example: a start at 22:00 (1320) with 12 chips ends at 1440 and is not
                        // wrapped. parm = 60/120 = 0.5, so the limit is (int)10.5 = 10; 12 is more
                        // than 10, so the run is cut.
                        double parm = (1.0 * (Twenty_three_oClock - current_deep_slp_start)) / (1.0 * 10 * deep_slp_counter);
                        max_deep_slp = (int) (5 * parm + (1 - parm) * 16);
                    }

                    if (deep_slp_counter > max_deep_slp) {//当存在深睡的时候，并且超过设定的最大值，丢弃深睡和深睡前的数据
                        if (deep_slp_start_time != null) {//根据上面的判断，不会出现这种情况，之所以这样写，是为了更加严谨。
                            //过滤深睡
                            if (finalSleepDataList.size() > deep_slp_counter) {
                                if(allClear){
                                    finalSleepDataList.clear();
                                }else {
                                    // Drops the run's chips and records how many chips came before
                                    // the run. Later adds go into the backing list through this
                                    // view.
                                    finalSleepDataList = finalSleepDataList.subList(0,finalSleepDataList.size() - deep_slp_counter);
                                    isDeepSleepMoreLocation = finalSleepDataList.size();
                                    isDeepSleepMore = true;
                                }
                            } else {
                                // The run is all that was kept, so everything is dropped.
                                finalSleepDataList.clear();
                            }
                        }
                    }

                }else  if (deep_slp_counter > 16) {
                    // A run of over 16 chips (more than 160 minutes) discards everything collected
                    // before it.
                    finalSleepDataList.clear();
                }
                // The counter is reset only by a non-deep chip, so a deep run still open when the
                // block ends is never checked.
                deep_slp_counter = 0;
            }
            // Every chip is appended after the checks, including the one that ended the run.
            finalSleepDataList.add(mSleepData);
        }

        //过滤深睡--是在深睡个数超标的情况下，选择丢弃前面或后面的数据。
        if (isDeepSleepMore && isDeepSleepMoreLocation >= 0){
            int size = finalSleepDataList.size();
            // Keeps the larger side of the cut. Example: with size 10 and the cut at 3, 7 is more
            // than 3, so chips 3 to 9 are kept; otherwise chips 0 to 2.
            if (size - isDeepSleepMoreLocation > isDeepSleepMoreLocation){
                finalSleepDataList = finalSleepDataList.subList(isDeepSleepMoreLocation, size);
            }else {
                finalSleepDataList = finalSleepDataList.subList(0, isDeepSleepMoreLocation);
            }
        }

        //先判断超标的数据（超标的深睡）
        if (finalSleepDataList.size() > 0)
        {
            // The record needs more than 2 chips, or more than 4 when the first chip starts
            // between 8:00 and 21:59 local time.
            int minSleepTime = 2;
            int hour = finalSleepDataList.get(0).getTime().getStartTime().getHours();
            if (hour >= 8 && hour < 22){//检测到为白天
                minSleepTime = 4;
            }
            //先筛选超标的数据部分
            if (finalSleepDataList.size() > minSleepTime)
            {
                //统计浅睡所占比例(超过百分之20)
                int deepSlp = 0;
                int lightSlp = 0;
                for (DataSleepChip mSleepData:finalSleepDataList){
                    if (mSleepData.getSleepChipsType() == 12){//deep sleep
                        deepSlp += ten_minutes;//ten_minutes is 10 * 60
                    }else  if (mSleepData.getSleepChipsType() == 11){//light sleep
                        lightSlp += ten_minutes;
                    }
                }

                // Only types 11 and 12 count. With neither present this is 0/0 = NaN, NaN > 0.2 is
                // false, and no record is added.
                double lightSlpModulus = ((1.0 * lightSlp) / (1.0 * (deepSlp + lightSlp))) * 1.0;
                IxdeviaLog.e("lightSlpModulus=" + lightSlpModulus);
                if (lightSlpModulus > 0.2){//将深睡+浅睡合并
                    long start_time = finalSleepDataList.get(0).getTime().getStartTime().getTime();
                    DataSleepChip _end = finalSleepDataList.get(finalSleepDataList.size() - 1);
                    // The end time is the start of the last chip, not its end.
                    long end_time = _end.getTime().getStartTime().getTime();
                    String slp = start_time + "," ;

                    for (int i = 0; i < finalSleepDataList.size();i++){
                        int type = finalSleepDataList.get(i).getSleepChipsType();
                        // Only types 1 to 12 are written, so 0 and types of 13 and above are left
                        // out. A record reads like "S,11,12,12,1,E".
                        if (type != 0 && type < 13) {
                            slp +=  finalSleepDataList.get(i).getSleepChipsType() + ",";
                        }
                    }
                    slp += end_time;
                    IxdeviaLog.e("生成未整合睡眠 slp =" + slp);
                    sleep_list.add(slp);
                }
            }
        }
    }


    /**
     * Runs three steps on sleep_list. It finds the first record ending before noon, merges it with
     * the record before it if the gap is short, and drops all earlier records. It then finds the
     * first record starting between 6:00 and 11:59, merges it into the record before it, and drops
     * it and all later ones. Finally it joins whatever remains into one record, filling each gap
     * with type-1 fields.
     */
    private static void SpliceSleeps(){//合并睡眠的方法

        if (SLEEP_BUILDER_DEBUG) {
            for (String slp:sleep_list){
                String [] sleepDetail = slp.split(",");
                if (sleepDetail.length < 4){
                    // This return leaves SpliceSleeps entirely, so a record with fewer than 4
                    // fields stops all trimming and merging.
                    return;
                }
                long Start_time = Long.parseLong(sleepDetail[0]);
                long End_time = Long.parseLong(sleepDetail[sleepDetail.length -1]);
                Date start = new Date(Start_time);
                Date end = new Date(End_time);
                IxdeviaLog.e("sleep start：" + start.getHours() + ":" + start.getMinutes() + ",wakeup time：" + end.getHours() + ":" + end.getMinutes());
                for (int i = 1;i<sleepDetail.length-1;i++) {
                    IxdeviaLog.e("type = " + sleepDetail[i]);
                }
            }
        }

        int location_23 = -1;
        for (int i = 0;i<sleep_list.size();i++){
            String [] sleepDetail = sleep_list.get(i).split(",");
            long End_time = Long.parseLong(sleepDetail[sleepDetail.length -1]);
            int end_hour = new Date(End_time).getHours();
            // This record ends between 0:00 and 11:59 local time.
            if (end_hour >= 0 && end_hour < 12){
                location_23 = i;
                IxdeviaLog.e("location_23 = " + location_23);
                break;
            }
        }

        if (location_23 != -1) {
            // When the first record qualifies, nothing is merged or dropped.
            if (location_23 == 0) {
                //不存在相邻
            } else {//如果存在相邻，再合并睡眠
                String[] sleep_0_Detail = sleep_list.get(location_23).split(",");
                String[] slp_before_Detail = sleep_list.get(location_23 - 1).split(",");
                long slp_0_start_time = Long.parseLong(sleep_0_Detail[0]);
                long slp_0_end_time = Long.parseLong(sleep_0_Detail[sleep_0_Detail.length - 1]);
                long slp_before_start_time = Long.parseLong(slp_before_Detail[0]);
                long slp_before_end_time = Long.parseLong(slp_before_Detail[slp_before_Detail.length - 1]);
                long interval = slp_0_start_time - slp_before_end_time;//合并之间的睡眠间隔

                IxdeviaLog.e("23 interval = " + interval);
                // Unlike the check in the second pass, this one has no lower bound, so a negative
                // gap also passes.
                if (interval < Splice_Interval){
                    String detail = ",";
                    for (int x = 0;x<slp_before_Detail.length;x++){
                        // Timestamps have many digits, so fields shorter than 3 characters are the
                        // types.
                        if (slp_before_Detail[x].length() < 3) {
                            int slp_before_type = Integer.parseInt(slp_before_Detail[x]);
                            if (slp_before_type < 13 && slp_before_type != 0) {
                                detail += slp_before_Detail[x] + ",";
                            }
                        }
                    }

                    // Integer division gives one filler field of type 1 per full 10 minutes of
                    // gap. Example: 900,000 ms gives 1.
                    long _break = interval/(10 * 60 * 1000);
                    for (int z = 0;z<_break;z++){
                        detail += 1 + ",";
                    }

                    for (int y = 0; y < sleep_0_Detail.length; y++) {
                        if (sleep_0_Detail[y].length() < 3) {
                            int sleep_0_type = Integer.parseInt(sleep_0_Detail[y]);
                            if (sleep_0_type < 13 && sleep_0_type != 0) {
                                detail += sleep_0_Detail[y] + ",";
                            }
                        }
                    }
                    String new_sleep = slp_before_start_time + detail + slp_0_end_time;
                    // The merged record replaces the later one but keeps the earlier record's
                    // start time.
                    sleep_list.set(location_23,new_sleep);
                }
                // Records before location_23 are dropped whether or not a merge happened.
                sleep_list = sleep_list.subList(location_23,sleep_list.size());
            }
        }else {
            IxdeviaLog.e(" location_23  sleep_list.size= " + sleep_list.size());
            // No record ends before noon, so the list is emptied.
            sleep_list.removeAll(sleep_list);//没有在0:00-12:00之间结束的睡眠，全部删除
            IxdeviaLog.e(" location_23  sleep_list.size= " + sleep_list.size());
        }

        int location_06 = -1;
        for (int i = 0;i<sleep_list.size();i++){
            long start_time = Long.parseLong(sleep_list.get(i).split(",")[0]);
            int start_hour = new Date(start_time).getHours();
            IxdeviaLog.e("06 start_hour= " + start_hour);
            if (start_hour >= 6 && start_hour <12 ){
                location_06 = i;
                IxdeviaLog.e("location_06 = " + location_06);
                break;
            }
        }
        if (location_06 != -1){
            if (location_06 == 0){
                // When the first remaining record starts between 6:00 and 11:59, the list is
                // emptied.
                sleep_list.removeAll(sleep_list);//第一段睡眠在6:00-12:00之间开始，全部删除
            }else {//如果存在相邻，再合并睡眠
                String[] sleep_08_Detail = sleep_list.get(location_06).split(",");
                String[] slp_08_before_Detail = sleep_list.get(location_06 - 1).split(",");
                long slp_08_start_time = Long.parseLong(sleep_08_Detail[0]);
                long slp_08_end_time = Long.parseLong(sleep_08_Detail[sleep_08_Detail.length - 1]);
                long slp_08_before_start_time = Long.parseLong(slp_08_before_Detail[0]);
                long slp_08_before_end_time = Long.parseLong(slp_08_before_Detail[slp_08_before_Detail.length - 1]);
                long interval = slp_08_start_time - slp_08_before_end_time;//合并之间的睡眠间隔

                IxdeviaLog.e("06 interval = " + interval);
                IxdeviaLog.e("06 interval<Splice_Interval = " + (interval < Splice_Interval));

                // Only a positive gap under 20 minutes merges here.
                if (interval < Splice_Interval && interval>0) {
                    String detail = ",";
                    for (int x = 0; x < slp_08_before_Detail.length; x++) {
                        if (slp_08_before_Detail[x].length() < 3) {
                            int slp_08_before_type = Integer.parseInt(slp_08_before_Detail[x]);
                            if (slp_08_before_type < 13 && slp_08_before_type != 0) {
                                detail += slp_08_before_Detail[x] + ",";
                            }
                        }
                    }
                    long _break = interval / (10 * 60 * 1000);
                    for (int z = 0; z < _break; z++) {
                        detail += 1 + ",";
                    }

                    for (int y = 0; y < sleep_08_Detail.length; y++) {
                        if (sleep_08_Detail[y].length() < 3) {
                            int slp_08_type = Integer.parseInt(sleep_08_Detail[y]);
                            if (slp_08_type < 13 && slp_08_type != 0) {
                                detail += sleep_08_Detail[y] + ",";
                            }
                        }
                    }

                    String new_sleep = slp_08_before_start_time + detail + slp_08_end_time;
                    // Unlike the first pass, the merged record goes into the earlier entry.
                    sleep_list.set(location_06 - 1, new_sleep);
                }
                // Keeps only the entries before location_06, so that record and the ones after it
                // are dropped; its data survives only if it was merged.
                sleep_list = sleep_list.subList(0, location_06);
            }
        }

        // Joins every remaining record into one, from the first record's start to the last
        // record's end.
        if(sleep_list.size() > 1 ){
            String final_sleep = sleep_list.get(0);
            for (int i = 0;i<sleep_list.size() -1;i++){
                String [] sleepDetail_before= final_sleep.split(",");
                long start_time = Long.parseLong(sleepDetail_before[0]);

                String [] sleepDetail_after= sleep_list.get(i + 1).split(",");
                long end_time = Long.parseLong(sleepDetail_after[sleepDetail_after.length -1]);

                String detail = ",";

                for (int x =0;x < sleepDetail_before.length;x++){
                    // Skips "0" fields and the long timestamp fields, keeping only the types.
                    if (!sleepDetail_before[x].equals("0")){
                        if(sleepDetail_before[x].length() < 3){

                            detail = detail +sleepDetail_before[x] + ",";
                        }
                    }
                }

                long _end = Long.parseLong(sleepDetail_before[sleepDetail_before.length -1]);
                long _start = Long.parseLong(sleepDetail_after[0]);

                // The gap between the accumulated end and the next start, in whole 10-minute
                // units. Overlapping records give a zero or negative count and add no filler.
                long _break = (_start-_end)/(10 * 60 * 1000);
                for (int z = 0; z < _break; z++) {
                    detail += 1 + ",";
                }

                for (int y = 0; y < sleepDetail_after.length; y++) {
                    if (!sleepDetail_after[y].equals("0")){
                        if(sleepDetail_after[y].length() < 3){
                            detail += sleepDetail_after[y] + ",";
                        }
                    }
                }

                // final_sleep carries over, so each pass re-splits the growing record.
                final_sleep = start_time + detail + end_time;
            }
            sleep_list.removeAll(sleep_list);
            sleep_list.add(final_sleep);
            if (SLEEP_BUILDER_DEBUG) {
                IxdeviaLog.e(" final_sleep = " + final_sleep);
            }
            IxdeviaLog.e(" sleep_list.size " + sleep_list.size()+",sleep_list.get(0)="+sleep_list.get(0));
        }
    }
}
