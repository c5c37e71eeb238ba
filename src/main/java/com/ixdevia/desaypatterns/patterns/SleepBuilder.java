/*
 * Turns a time-ordered list of sleep chips into encoded sleep records of the form
 * "start,type,...,type,end", with the two ends as epoch milliseconds around the chip type codes.
 * The public buildSleepData filters chips by type and hands them one by one to the private
 * overload, which collects runs in the static sleepDataList. A run breaks on a start-time gap over
 * 660,000 ms or on a run-ending type. Each closed run goes to buildSleep, which trims over-long
 * deep stretches, drops short or low-light runs and appends a record to sleep_list. SpliceSleeps
 * then merges and trims those records around the morning hours, folding what remains into one. All
 * state is static, so every caller shares it.
 */
package com.ixdevia.desaypatterns.patterns;

import com.solvonor.xinkaishi.util.Logging;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SleepBuilder {
	/**
	 * 660,000 ms, which is 11 minutes; a chip starting more than this after the previous chip
	 * closes the current run.
	 */
	public static long TIME_BLOCK_TEN_MIN = 1000 * 60 * 11;
	private static boolean SLEEP_BUILDER_DEBUG = true;
	/**
	 * Chips of the run being assembled. It is static and never cleared at the start of a public
	 * call, so chips left open after the last run-ending type carry over into the next call's
	 * first run.
	 */
	private static List<DataSleepChip> sleepDataList = new ArrayList<DataSleepChip>();
	/**
	 * Minutes since midnight for buildSleep's time-of-day windows: 540, 1380 and 1439.
	 */
	private static int Nine_oClock=9*60;
	private static int Twenty_three_oClock=23*60;
	private static int Twenty_four_oClock=24*60-1;
	/**
	 * Weight of 600 added per deep or light chip; only the ratio of the two sums is used, so the
	 * unit does not change the result.
	 */
	private static int ten_minutes = 10*60;
	/**
	 * 20 minutes in ms; SpliceSleeps merges two records only when the gap between them is less
	 * than this.
	 */
	private static long Splice_Interval = 1000 * 60 * 20;
	public SleepBuilder() {
	}

	/**
	 * Output records, replaced by a fresh list on each public call; SpliceSleeps may reassign it
	 * to a subList view of itself.
	 */
	private static List<String> sleep_list;

	/**
	 * 构建有效睡眠 sleep_list 排序
	 */
	public static List<String> buildSleepData(List<DataSleepChip> mDataSleepChipList) {
		sleep_list = new ArrayList<String>();
		if (mDataSleepChipList.size() <= 0) {
			return sleep_list;
		}
		for (DataSleepChip sleepdata : mDataSleepChipList) {
			// Drops chips of types 4 to 10 and negative types; types 0, 1, 2, 3, 11, 12 and 13
			// upward go on to grouping.
			if (sleepdata.getSleepChipsType() != 11 && sleepdata.getSleepChipsType() != 12 && sleepdata.getSleepChipsType() != 0) {
				if (sleepdata.getSleepChipsType() != 1 && sleepdata.getSleepChipsType() != 2
						&& sleepdata.getSleepChipsType() != 3 && sleepdata.getSleepChipsType() < 13) {
					continue;
				}
			}
			buildSleepData(sleepdata);
		}
		// Splicing runs only when at least one record was built.
		if (sleep_list.size() > 0) {
			SpliceSleeps();
		}
		return sleep_list;
	}


	/**
	 * 构建有效睡眠 sleep_list 排序
	 */
	private static void buildSleepData(DataSleepChip sleepdata) {
		Logging.e("buildSleepData start = "+ sleepdata.getTime().getStartTime()+",type = "+sleepdata.getSleepChipsType());
		boolean buildSleepNow = false;
		// The chip joins the run before the gap check so it can be compared with its predecessor
		// at size() - 2.
		sleepDataList.add(sleepdata);
		if(sleepDataList.size() > 1){
			Date chip_0_Date = sleepdata.getTime().getStartTime();
			long chip_0_time = chip_0_Date.getTime();

			Date chip_before_Date = sleepDataList.get(sleepDataList.size()-2).getTime().getStartTime();
			long chip_before_time = chip_before_Date.getTime();

			long interval = chip_0_time - chip_before_time;
			// Example: previous chip starts at 0 ms and this one at 720,000 ms; 720,000 > 660,000,
			// so the run up to the previous chip is built if it has two or more chips, and this
			// chip starts a new run.
			if(interval > TIME_BLOCK_TEN_MIN){
				sleepDataList.remove(sleepdata);
				if(sleepDataList.size() > 1){
					buildSleep();
				}
				sleepDataList.removeAll(sleepDataList);
				sleepDataList.add(sleepdata);
			}
		}
		// Types 0, 1, 2, 3 and 13 upward end a run, and the ending chip is part of the run given
		// to buildSleep; only types 11 and 12 keep a run open.
		if(sleepdata.getSleepChipsType() == 0
					|| sleepdata.getSleepChipsType() == 3
					|| sleepdata.getSleepChipsType() == 1
					|| sleepdata.getSleepChipsType() == 2
					|| sleepdata.getSleepChipsType() >= 13)
			buildSleepNow = true;
		if(buildSleepNow){
			// A run of a single chip is discarded without building.
			if(sleepDataList.size() > 1){
				buildSleep();
			}
			sleepDataList.removeAll(sleepDataList);
		}
	}

	/**
	 * Scans the run and counts consecutive type-12 chips. When a non-12 chip ends a stretch of 5
	 * to 16, the stretch's time of day sets an allowed length, and going over it discards chips
	 * collected before it. The survivors become a record if they pass the length and light-share
	 * checks.
	 */
	private static void buildSleep(){
		Date deep_slp_start_time = null;
		int deep_slp_counter = 0;
		boolean allClear = false;
		boolean isDeepSleepMore = false;
		int isDeepSleepMoreLocation = -1;
		List<DataSleepChip> finalSleepDataList = new ArrayList<DataSleepChip>();
		for(DataSleepChip mSleepData : sleepDataList){

			Logging.e("buildSleep mSleepData.type="+mSleepData.getSleepChipsType());
			// The start is refreshed on every chip while no type-12 stretch is open, so it ends up
			// as the start of the stretch's first chip.
			if(deep_slp_counter == 0){
				deep_slp_start_time = mSleepData.getTime().getStartTime();
			}
			if(mSleepData.getSleepChipsType() == 12){
				deep_slp_counter++;
			}else{
				// A stretch is judged only when a non-12 chip follows it; one still open at the
				// end of the run is never checked.
				if(deep_slp_counter<=16 && deep_slp_counter>4) {
					//检查连续深睡是否过长，过长则丢弃前面的数据
					int max_deep_slp=5;//最大连续深睡块数
					int current_deep_slp_start = deep_slp_start_time.getHours() * 60 + deep_slp_start_time.getMinutes();
					// End in minutes of day, counting each chip as 10 minutes and wrapping past
					// midnight by subtracting 1439; e.g. start 23:30 (1410) with 6 chips gives
					// 1470, wrapped to 31.
					int current_deep_slp_end = current_deep_slp_start + deep_slp_counter * 10;
					if(current_deep_slp_end>Twenty_four_oClock){
						current_deep_slp_end = current_deep_slp_end-Twenty_four_oClock;
					}
					boolean b1 = (current_deep_slp_end<Twenty_three_oClock&&current_deep_slp_start>Nine_oClock);
					boolean b2 = ((current_deep_slp_start>Twenty_three_oClock&&current_deep_slp_end<Twenty_four_oClock)||(current_deep_slp_start>Twenty_three_oClock&&current_deep_slp_end<Nine_oClock));
					boolean b3 = (current_deep_slp_start<Nine_oClock&&current_deep_slp_end>Nine_oClock);
					boolean b4 = (current_deep_slp_start>Nine_oClock&&current_deep_slp_start<Twenty_three_oClock);

					Logging.e("deep_slp_counter = "+ deep_slp_counter+",b1234"+b1+b2+b3+b4);
					//9:00到23:00之间的连续深睡，上限为5
					if (current_deep_slp_end > current_deep_slp_start && current_deep_slp_end < Twenty_three_oClock && current_deep_slp_start > Nine_oClock) {
						max_deep_slp = 5;
						allClear = true;
						/**23:00之后的连续睡眠为睡着情况,可以视为00:00之后的睡着情况*/
					} else if ((current_deep_slp_start > Twenty_three_oClock && current_deep_slp_end < Twenty_four_oClock)||(current_deep_slp_start > 0 && current_deep_slp_end <Nine_oClock)|| (current_deep_slp_start > Twenty_three_oClock && current_deep_slp_start < Twenty_four_oClock && current_deep_slp_end <Nine_oClock)) {
							// Night stretches get the limit 16.
							max_deep_slp = 16;
					} else if(current_deep_slp_start<Nine_oClock&&current_deep_slp_end>Nine_oClock){
						double parm = (current_deep_slp_end - Nine_oClock) / (deep_slp_counter*10.0);
						max_deep_slp = (int)(16.0*parm + 5.0*(1.0-parm));
					}else if(current_deep_slp_start>Nine_oClock&&current_deep_slp_start<Twenty_three_oClock){
						double parm = (Twenty_three_oClock - current_deep_slp_start) / (deep_slp_counter*10.0);
						max_deep_slp = (int)(5.0*parm + 16.0*(1.0-parm));
					}
					// Over the limit, everything collected is dropped when there are no chips
					// before the stretch or when allClear is set; otherwise the earlier chips are
					// kept and the cut point is remembered.
					if (deep_slp_counter > max_deep_slp && deep_slp_start_time != null) {
						if (finalSleepDataList.size() > deep_slp_counter) {
							if(allClear){
								finalSleepDataList.clear();
							}else {
								// Keeps only the chips before the over-long deep run; the location
								// below marks the cut at the end of this shortened list.
								finalSleepDataList = finalSleepDataList.subList(0, finalSleepDataList.size() - deep_slp_counter);
								isDeepSleepMoreLocation = finalSleepDataList.size();
								isDeepSleepMore = true;
							}
						} else {
							finalSleepDataList.clear();
						}
					}
				}
				else if(deep_slp_counter>16) {
					finalSleepDataList.clear();
				}
				deep_slp_counter = 0;
			}
			// The non-12 chip that closed a stretch is kept in every case.
			finalSleepDataList.add(mSleepData);
		}
		// Keeps whichever side of the cut is longer, and a tie keeps the front; e.g. 12 chips cut
		// at 4 leaves 8 after it, so the last 8 survive.
		if(isDeepSleepMore&&isDeepSleepMoreLocation>=0){
			int size = finalSleepDataList.size();
			int front = isDeepSleepMoreLocation;
			int last = size-front;
			if(last>front){
				finalSleepDataList = finalSleepDataList.subList(isDeepSleepMoreLocation,size);
			}else{
				finalSleepDataList = finalSleepDataList.subList(0,isDeepSleepMoreLocation);
			}
		}
		if (finalSleepDataList.size() > 0) {
			/**过滤白天零星小睡*/
			int sleepTime = 2;
			int first_sleep_start_time_hour = finalSleepDataList.get(0).getTime().getStartTime().getHours();
			// A run whose first chip starts between 8:00 and 21:59 needs more than 4 chips; any
			// other run needs more than 2.
			if(first_sleep_start_time_hour>=8&&first_sleep_start_time_hour<22){
				sleepTime = 4;
			}else {
				sleepTime = 2;
			}
			if (finalSleepDataList.size() > sleepTime) {
				int deepSlp = 0;
				int lightSlp = 0;
				for(DataSleepChip mSleepData : finalSleepDataList){
					if(mSleepData.getSleepChipsType() == 12){
						deepSlp += ten_minutes;
					}else if(mSleepData.getSleepChipsType() == 11){
						lightSlp += ten_minutes;
					}
				}
				// With neither type 11 nor 12 present this is 0/0, which is NaN, so the test below
				// fails and the run is dropped.
				double lightSlpModulus = lightSlp*1.0 / ((deepSlp+lightSlp)*1.0);
				Logging.e("lightSlpModulus="+lightSlpModulus);
				/**过滤浅睡时间占比小于某一值的数据*/
				double modulus = 0.2;
				// The light share must exceed 0.2; e.g. 3 light and 7 deep chips give 0.3 and
				// pass.
				if(lightSlpModulus>modulus) {
					long start_time = finalSleepDataList.get(0).getTime().getStartTime().getTime();
					DataSleepChip _end = finalSleepDataList.get(finalSleepDataList.size() - 1);
					long end_time = _end.getTime().getStartTime().getTime();
					// Record layout: first chip's start ms, the types except 0 and 13 upward, then
					// the last chip's start ms rather than its end, e.g. "S,11,12,12,1,E".
					String slp = start_time+",";
					for(int i=0;i<finalSleepDataList.size();i++){
						int type = finalSleepDataList.get(i).getSleepChipsType();
						if(type != 0&&!(type>=13)) {
							slp = slp + finalSleepDataList.get(i).getSleepChipsType()+",";
						}
					}
					slp = slp + end_time;
					Logging.e("生成未整合睡眠 slp ="+slp);
					sleep_list.add(slp);
				}
			}
		}
	}


	/**
	 * 拼接 sleep_list 排序
	 */
	private static void SpliceSleeps(){
		// While SLEEP_BUILDER_DEBUG is set, each record is logged. A record with fewer than four
		// fields returns from SpliceSleeps here, so no splicing happens on that call.
		if(SLEEP_BUILDER_DEBUG) {
			for (String slp : sleep_list) {
				String[] sleepDetail = slp.split(",");
				if(sleepDetail.length <4){
					return;
				}
				long Start_time = Long.parseLong(sleepDetail[0]);
				long End_time = Long.parseLong(sleepDetail[sleepDetail.length - 1]);
				Date start = new Date(Start_time);
				Date end = new Date(End_time);
				Logging.e("sleep start："+start.getHours()+":"+start.getMinutes()+",wakeup time："+end.getHours()+":"+end.getMinutes());
				for (int i = 1; i < sleepDetail.length-1; i++) {
					Logging.e("type = " + sleepDetail[i]);
				}
			}
		}
		/**找到第一段在12:00前结束的睡眠，间隔较短时与前一段拼接*/
		int location_23 = -1;
		// The first record whose end falls before 12:00 by local hour anchors the night.
		for (int i = 0; i < sleep_list.size(); i++) {
			String[] sleepDetail = sleep_list.get(i).split(",");
			long End_time = Long.parseLong(sleepDetail[sleepDetail.length - 1]);
			Date end = new Date(End_time);
			int end_hour = end.getHours();
			if (end_hour >= 0 && end_hour < 12) {
				location_23 = i;
				Logging.e("location_23 = " + location_23);
				break;
			}
		}
		if (location_23 != -1) {
			if(location_23 !=0) {
				String[] sleep_0_Detail = sleep_list.get(location_23).split(",");
				String[] slp_before_Detail = sleep_list.get(location_23 - 1).split(",");
				long slp_0_start_time = Long.parseLong(sleep_0_Detail[0]);
				long slp_0_end_time = Long.parseLong(sleep_0_Detail[sleep_0_Detail.length - 1]);
				long slp_before_start_time = Long.parseLong(slp_before_Detail[0]);
				long slp_before_end_time = Long.parseLong(slp_before_Detail[slp_before_Detail.length - 1]);
				// The two records merge when the gap is under 20 minutes; a negative gap (overlap)
				// also passes this test.
				long interval = slp_0_start_time - slp_before_end_time;
				Logging.e("23 interval = " + interval);
				if (interval < Splice_Interval) {
					String detail = ",";
					for (int x = 0; x < slp_before_Detail.length; x++) {
						// Fields shorter than three characters are the type codes; the two
						// millisecond timestamps are far longer and are skipped.
						if (slp_before_Detail[x].length() < 3) {
							int slp_before_type = Integer.parseInt(slp_before_Detail[x]);
							if (slp_before_type < 13&&slp_before_type!=0) {
								detail = detail + slp_before_Detail[x]+",";
							}
						}
					}
					// Each whole 10 minutes of gap adds a filler type 1; e.g. a 15-minute gap
					// (900,000 ms) adds one.
					long _break = interval / 600000L;
					for (int z = 0; z < _break; z++) {
						detail = detail + 1+",";
					}
					for (int y = 0; y < sleep_0_Detail.length; y++) {
						if (sleep_0_Detail[y].length() < 3) {
							int sleep_0_type = Integer.parseInt(sleep_0_Detail[y]);
							if (sleep_0_type < 13&&sleep_0_type!=0) {
								detail = detail + sleep_0_Detail[y]+",";
							}
						}
					}
					// The merged record runs from the earlier record's start to the anchor's end
					// and replaces the anchor.
					String new_sleep = slp_before_start_time + detail + slp_0_end_time;
					/**先将要拼接到的睡眠生成新的睡眠，set入集合*/
					sleep_list.set(location_23, new_sleep);
				}
				/**计算后丢弃多余的睡眠*/
				sleep_list = sleep_list.subList(location_23, sleep_list.size());
			}
		} else {
            /**没有在12:00前结束的睡眠，全部舍弃*/
			Logging.e(" location_23  sleep_list.size= "+sleep_list.size());
			sleep_list.removeAll(sleep_list);
			Logging.e(" location_23  sleep_list.size= "+sleep_list.size());
		}
		/**找到第一段在6:00到12:00之间开始的睡眠，间隔较短时拼接到前一段*/
		int location_06 = -1;
		// Searches the possibly trimmed list for the first record starting between 6:00 and 11:59.
		for (int i = 0; i < sleep_list.size(); i++) {
			String[] sleepDetail = sleep_list.get(i).split(",");
			long start_time = Long.parseLong(sleepDetail[0]);
			Date start = new Date(start_time);
			int start_hour = start.getHours();
			Logging.e("06 start_hour= "+start_hour);
			if (start_hour >= 6 && start_hour < 12) {
				location_06 = i;
				Logging.e("location_06 = " + location_06);
				break;
			}
		}
		if (location_06 != -1) {
			/**同上，以6:00为基准*/
			if(location_06 !=0) {
				String[] sleep_08_Detail = sleep_list.get(location_06).split(",");
				String[] sleep_08_before_Detail = sleep_list.get(location_06 - 1).split(",");
				long slp_08_start_time = Long.parseLong(sleep_08_Detail[0]);
				long slp_08_end_time = Long.parseLong(sleep_08_Detail[sleep_08_Detail.length - 1]);
				long slp_08_before_start_time = Long.parseLong(sleep_08_before_Detail[0]);
				long slp_08_before_end_time = Long.parseLong(sleep_08_before_Detail[sleep_08_before_Detail.length - 1]);
				long interval = slp_08_start_time - slp_08_before_end_time;
				Logging.e("06 interval = " + interval);
				Logging.e("06 interval<Splice_Interval = " + (interval < Splice_Interval));
				// Unlike the first merge, the gap here must also be positive.
				if (interval < Splice_Interval&&interval>0) {
					String detail = ",";
					for (int x = 0; x < sleep_08_before_Detail.length; x++) {
						if (sleep_08_before_Detail[x].length() < 3) {
							int slp_08_before_type = Integer.parseInt(sleep_08_before_Detail[x]);
							if (slp_08_before_type < 13 && slp_08_before_type != 0) {
								detail = detail + sleep_08_before_Detail[x] + ",";
							}
						}
					}
					long _break = interval / 600000L;
					for (int z = 0; z < _break; z++) {
						detail = detail + 1 + ",";
					}
					for (int y = 0; y < sleep_08_Detail.length; y++) {
						if (sleep_08_Detail[y].length() < 3) {
							int slp_08_type = Integer.parseInt(sleep_08_Detail[y]);
							if (slp_08_type < 13 && slp_08_type != 0) {
								detail = detail + sleep_08_Detail[y] + ",";
							}
						}
					}
					String new_sleep = slp_08_before_start_time + detail + slp_08_end_time;
					// This merge goes into the earlier record's slot; the record at location_06
					// and all after it are then cut off.
					sleep_list.set(location_06 - 1, new_sleep);
				}
				/**同上*/
				sleep_list = sleep_list.subList(0,location_06);
			}else {
				// When the first record already starts in the morning window, the whole list is
				// cleared.
				sleep_list.removeAll(sleep_list);
			}
		}

		/**最后拼接处理*/
		if(sleep_list.size() > 1){
			// Folds the remaining records into one from left to right, keeping the first start and
			// each next record's end, with filler 1s for the gaps.
			String final_sleep = sleep_list.get(0);
			for(int i=0;i<sleep_list.size()-1;i++){
				String[] sleepDetail_before = final_sleep.split(",");
				long start_time = Long.parseLong(sleepDetail_before[0]);
				String[] sleepDetail_after = sleep_list.get(i+1).split(",");
				long end_time = Long.parseLong(sleepDetail_after[sleepDetail_after.length-1]);
				String detail = ",";
				for (int x = 0; x < sleepDetail_before.length; x++) {
					// Skips "0" and the timestamps, which are three or more characters long.
					if (!sleepDetail_before[x].equals("0")&&sleepDetail_before[x].length() < 3) {
						detail = detail + sleepDetail_before[x]+",";
					}
				}

				long _end = Long.parseLong(sleepDetail_before[sleepDetail_before.length-1]);
				long _start = Long.parseLong(sleepDetail_after[0]);
				long interval = _start - _end;
				// A negative gap adds no fillers because the loop body never runs.
				long _break = interval / 600000L;
				for (int z = 0; z < _break; z++) {
					detail = detail + 1+",";
				}
				for (int y = 0; y < sleepDetail_after.length; y++) {
					if (!sleepDetail_after[y].equals("0")&&sleepDetail_after[y].length() < 3) {
						detail = detail + sleepDetail_after[y]+",";
					}
				}
				final_sleep = start_time + detail + end_time;

			}
			// The list is left holding only the folded record.
			sleep_list.removeAll(sleep_list);
			sleep_list.add(final_sleep);
			if(SLEEP_BUILDER_DEBUG)Logging.e(" final_sleep = "+final_sleep);
			Logging.e(" sleep_list.size "+sleep_list.size()+",sleep_list.get(0)="+sleep_list.get(0));
		}
	}


}
