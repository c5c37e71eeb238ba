/*
 * Static helpers for the band. They check BLE support and whether the bound band is connected over
 * GATT. They estimate distance and calories from steps, height and weight. They fold sport records
 * into hourly totals or merged sessions and pick heart-rate extremes. They also turn minute
 * counts, dates, week and month offsets and times into display strings from string resources.
 */
package com.solvonor.xinkaishi.smartband.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.smartband.bean.HeartRate;
import com.solvonor.xinkaishi.smartband.bean.SettingInfo;
import com.solvonor.xinkaishi.smartband.bean.SportInfo;
import com.solvonor.xinkaishi.smartband.bean.WristStrapInfo;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.Logging;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BandUtil {

	private static final String TAG = "BandUtil";
	private static final DecimalFormat formatter = new DecimalFormat();
	public static int RSSI_Threshold = -90;

	static {
		// One decimal at most, no grouping, truncating toward negative infinity, so 2.79 would
		// format as 2.7.
		formatter.setMaximumFractionDigits(1);
		formatter.setGroupingSize(0);
		formatter.setRoundingMode(RoundingMode.FLOOR);
	}


	/**
	 * True only when a GATT-connected device's address matches the bound band's MAC ignoring case;
	 * an empty stored MAC gives false.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static boolean isConnected(Context context) {
		if (context != null) {
			BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager != null) {
				List<BluetoothDevice> list = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
				Logging.d(TAG, "list size = " + list.size());
				if (list != null && !list.isEmpty()) {
					WristStrapInfo info = Global.getWristStrapInfo();
					if (!TextUtils.isEmpty(info.bindingDevice.mac)) {
						for (BluetoothDevice bluetoothDevice : list) {
							if (info.bindingDevice.mac.equalsIgnoreCase(bluetoothDevice.getAddress())) {
								return true;
							}
						}
					}
				}
			}
		}

		return false;
	}


	/**
	 * Plain product of constants, weight and distance; weight 50 and distance 1000 give
	 * 2.21*50*0.708*1000 = 78234.
	 */
	public static float getCalorie(double weight, float distance) {
		return (float) (2.21 * weight * 0.708 * distance);
	}


	public static float getCalorieFormatted(double weight, float distance) {
		// Divides by 100, truncates, then divides by 10: effectively divides by 1000 and keeps one
		// truncated decimal, so 78234 becomes 78.2.
		int _calorie = (int)(getCalorie(weight, distance) / 100.0f);
		return (float) _calorie / 10.0f;
	}

	public static float getDistanceByStep(long steps, int height) {
		// Step length is height/3/100 per step; height 170 and 1000 steps give 56.67/100*1000 ≈
		// 566.7.
		return (float) (((double) height / 3.0) / 100.0 * steps);
	}



	public static float getDistanceByStepFormatted(long steps, int height) {
		// Same divide-by-1000 truncation: 566.7 becomes 5, then 0.5. A zero result, including zero
		// steps, is shown as 0.1.
		int _distance = (int)(getDistanceByStep(steps, height) / 100f);
		float rtn = (float)_distance / 10f;
		if (rtn == 0) {
			rtn = 0.1f;
		}
		return rtn;
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static boolean isSupportBle(Context context) {
		// Requires both the BLE system feature and a non-null Bluetooth adapter.
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
			if (bluetoothAdapter != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取手环设置中的身高，没有则为160
	 */
	public static float getHeight() {
		SettingInfo info = Global.getWristStrapInfo().getSettingInfo("bmiHeight");
		return info != null && !TextUtils.isEmpty(info.value) ? Float.valueOf(info.value) : 160f;
	}


	/**
	 * 获取手环设置中的体重，没有则为50
	 */
	public static float getWeight() {
		SettingInfo info = Global.getWristStrapInfo().getSettingInfo("bmiWeight");
		return info != null && !TextUtils.isEmpty(info.value) ? Float.valueOf(info.value) : 50f;

	}

	public static boolean isValidSportInfo(SportInfo info) {
		if (info != null) return true;
		else return false;
	}

	public static int[] buildDataPerHour(List<SportInfo> sportList) {
		// Indexed by HOUR_OF_DAY (0–23) in the default time zone, so slot 24 always stays 0.
		final int[] stepsHour = new int[25];
		final Calendar calendar = Calendar.getInstance();

		CollectionUtil.loopList(sportList, new CollectionUtil.Func<SportInfo>() {
			@Override
			public void every(SportInfo item) {
				calendar.setTimeInMillis(item.startTime);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				// Only the hour is used, so records from different days at the same hour add into
				// one slot.
				stepsHour[hour] += item.step;
			}
		});

		// 每小时不足50步的忽略
		for (int i = 0; i < stepsHour.length; i++) {
			if (stepsHour[i] < 50) {
				stepsHour[i] = 0;
			}
		}


		return stepsHour;
	}

	/**
	 * Expects records ordered by start time. Merging changes the first SportInfo of each run in
	 * place rather than a copy.
	 */
	public static ArrayList<SportInfo> buildValidSportInfoList(List<SportInfo> sportList) {
		ArrayList<SportInfo> rtnList = new ArrayList<SportInfo>();
		SportInfo temp = null;
		for (SportInfo item : sportList) {
			if (temp == null) {
				temp = item;
			} else {
				// The gap is measured from the merged end, so records under a minute apart, or
				// overlapping, join one session.
				if (item.startTime - temp.endTime < 60000l) {
					temp.endTime = item.endTime;
					// Duration in minutes rounded up: a 150000 ms span gives 2 whole minutes plus
					// a 30000 ms remainder, so times becomes 3.
					temp.times = (int) ((item.endTime - temp.startTime) / 1000l / 60l);
					if ((item.endTime - temp.startTime) % 60000l != 0) {
						temp.times = temp.times + 1;
					}
					temp.step += item.step;
					temp.distance += item.distance;
					temp.calorie += item.calorie;

				} else {
					rtnList.add(temp);
					temp = item;
				}
			}
		}
		if (temp != null) {
			rtnList.add(temp);
		}

		Iterator<SportInfo> iterator = rtnList.iterator();
		while (iterator.hasNext()) {
			SportInfo item = iterator.next();
			// Merged sessions under 100 steps are dropped after merging, not before.
			if (item.step < 100) {
				iterator.remove();
			}
		}

		return rtnList;

	}

	public static float formatUnit(float unit) {;
		// Divides by 1000 keeping one truncated decimal, so 1550 becomes 1.5; unlike the distance
		// helper, zero stays 0.
		int _unit = (int)(unit / 100f);
		float rtn = (float)_unit / 10f;
		if (rtn == 0) {
			rtn = 0000f;
		}
		return rtn;
	}

	@NonNull
	public static HeartRate findMaxHeartbeat(List<HeartRate> rateList) {
		HeartRate rtn = new HeartRate();
		if (!CollectionUtil.isEmpty(rateList)) {
			for (HeartRate rate : rateList) {
				if (rate.rate > rtn.rate) {
					rtn = rate;
				}
			}
		}

		return rtn;
	}

	@NonNull
	public static HeartRate findMinHeartbeat(List<HeartRate> rateList) {
		HeartRate rtn;
		if (!CollectionUtil.isEmpty(rateList)) {
			rtn = rateList.get(0);
			for (HeartRate rate : rateList) {
				if (rate.rate < rtn.rate) {
					rtn = rate;
				}
			}
		} else {
			rtn = new HeartRate();
		}
		return rtn;
	}


	/**
	 * Splits a minute count into hours and minutes, so 135 gives 2 and 15.
	 */
	public static String fomartSleepTime(Resources res, int newValue) {

		int sleep_minutes = Integer.valueOf(newValue);
		int sleep_hour = sleep_minutes / 60;
		int sleep_minute = sleep_minutes % 60;
		return res.getString(R.string.hour_minute_fomart, sleep_hour, sleep_minute);

	}

	/**
	 * Whole hours use the hours-only string, so 120 passes 2 alone while 135 passes 2 and 15; a
	 * null context gives "".
	 */
	public static String getFormattedSleepTime(Context context, int sum_total) {
		String formatedText = "";
		if (context != null) {
			int value = sum_total;
			int hours = value / 60;
			int minutes = value % 60;
			if (minutes > 0) {
				formatedText = context.getString(R.string.sleep_marker_text1, hours, minutes);
			} else {
				formatedText = context.getString(R.string.sleep_marker_text2, hours);
			}
		}
		return formatedText;
	}

	/**
	 * dateStr must be yyyyMMdd; it is compared with today and yesterday in local time, otherwise
	 * reformatted as MM/dd.
	 */
	public static String formatDayDate(Context context, String dateStr) throws ParseException {
		String rtn = "";
		if (dateStr.equals(DateUtil.getFormatDate(new Date(), "yyyyMMdd"))) {
			rtn = context.getString(R.string.today);
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.DATE, -1);
			if (dateStr.equals(DateUtil.getFormatDate(calendar.getTime(), "yyyyMMdd"))) {
				rtn = context.getString(R.string.yesterday);
			} else {
				rtn = DateUtil.reFormatDate(dateStr, "yyyyMMdd", "MM/dd");
			}
		}

		return rtn;
	}

	/**
	 * Offset 0 is the week three weeks back, 1 two weeks back, each shown as a range from
	 * DAY_OF_WEEK 1 to 7. 2 is the last-week label, and any other value is this week.
	 */
	public static String formatWeekDate(Context context, int offset) {
		String rtn = "";
		switch (offset) {
			case 0: {
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.WEEK_OF_YEAR, -3);
				calendar.set(Calendar.DAY_OF_WEEK, 1);
				String startTime = DateUtil.getFormatDate(calendar.getTime(), "MM/dd");
				calendar.set(Calendar.DAY_OF_WEEK, 7);
				String endTime = DateUtil.getFormatDate(calendar.getTime(), "MM/dd");
				rtn = startTime + "-" + endTime;
				break;
			}
			case 1: {
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.WEEK_OF_YEAR, -2);
				calendar.set(Calendar.DAY_OF_WEEK, 1);
				String startTime = DateUtil.getFormatDate(calendar.getTime(), "MM/dd");
				calendar.set(Calendar.DAY_OF_WEEK, 7);
				String endTime = DateUtil.getFormatDate(calendar.getTime(), "MM/dd");
				rtn = startTime + "-" + endTime;
				break;
			}
			case 2:
				rtn = context.getString(R.string.last_week);
				break;
			default:
				rtn = context.getString(R.string.this_week);
				break;
		}
		return rtn;
	}

	public static String formatMonthDate(Context context, int offset) throws ParseException {

		String rtn = "";
		if (offset == 0) {
			rtn = context.getString(R.string.this_month);
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MONTH, offset);
			// Calendar.MONTH is zero-based, so +1 gives 1–12; offset -1 in January yields 12.
			rtn = context.getString(R.string.month_text, calendar.get(Calendar.MONTH) + 1);
		}
		return rtn;
	}

	public static String formartTime(String time) {
		// Inserts a colon after the first two characters, so "1200" becomes "12:00"; shorter
		// strings, empty strings or null are returned unchanged.
		if (!TextUtils.isEmpty(time) && time.length() >= 4) {//format 12:00
			StringBuilder builder = new StringBuilder(time);
			time = builder.insert(2, ":").toString();
		}
		return time;
	}
}
