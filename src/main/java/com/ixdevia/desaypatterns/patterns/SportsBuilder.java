/*
 * Turns sports chips into sports records in two passes. First, neighbouring chips less than
 * fifteen minutes apart are merged, unless one ends in hour 23 and the next starts in hour 0. Then
 * each remaining chip is typed by its steps per second. The input list is changed in place, and
 * the static result list is replaced on every call.
 */
package com.ixdevia.desaypatterns.patterns;

import com.solvonor.xinkaishi.util.Global;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SportsBuilder {
	private static List<DataSports> mDataSportsList;

	private static long MAX_INTERVAL_TIME = 15 * 60 * 1000; // 15分钟

	public static List<DataSports> buildSportsData(
			List<DataSportsChips> mDataSportsChipsList) {
		mDataSportsList = new ArrayList<DataSports>();

		List<DataSportsChips> discard_chips = new ArrayList<DataSportsChips>();

		for (int i = 0; i < mDataSportsChipsList.size() - 1; i++) {
			DataSportsChips current = mDataSportsChipsList.get(i);
			DataSportsChips next = mDataSportsChipsList.get(i + 1);

			int endHour = current.getTime().getEndTime().getHours();
			int startHour = next.getTime().getStartTime().getHours();

			if (endHour == 23 && startHour == 0) {
				// 跨越零点的片段不合并
			} else {

				// The merged chip replaces next, so it can merge again with the chip after it;
				// gaps of 5 and 10 minutes fold three chips into one. Merged chips take their
				// account from Global's current user.
				if (next.getTime().getStartTime().getTime()
						- current.getTime().getEndTime().getTime() < MAX_INTERVAL_TIME) {
					String account = Global.getUserWrapper().user.getId();
					Date start_time = new Date(current.getTime().getStartTime()
							.getTime());
					Date end_time = new Date(next.getTime().getEndTime()
							.getTime());

					DataTime chips_time = new DataTime(start_time, end_time);

					int steps = current.getSportsChipSteps()
							+ next.getSportsChipSteps();

					DataSportsChips mDataSportsChips = new DataSportsChips(
							account, chips_time, steps, false);
					mDataSportsChipsList.set(i + 1, mDataSportsChips);
					discard_chips.add(mDataSportsChipsList.get(i));

				}
			}
		}

		mDataSportsChipsList.removeAll(discard_chips);

		for (DataSportsChips mDataSportsChips : mDataSportsChipsList) {
			String account = mDataSportsChips.getUserAccount();

			int sport_attri = 1;
			int steps = mDataSportsChips.getSportsChipSteps();

			long second = mDataSportsChips.getTime().getDataLong() / 1000;

			// 每秒超过2步视为另一种运动类型
			if (second > 0 && steps / second > 2) {
				sport_attri = 2;
			}

			DataSports mDataSports = new DataSports(account,
					mDataSportsChips.getTime(), steps, sport_attri, false);
			mDataSportsList.add(mDataSports);
		}

		return mDataSportsList;
	}

}
