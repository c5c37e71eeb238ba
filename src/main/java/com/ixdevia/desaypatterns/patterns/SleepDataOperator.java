/*
 * Reads and writes per-account sleep records in the SQLite table ixdevia_sleep, matched by account
 * and day key. Each row stores its SleepContent as the text "startMillis,detail,endMillis", plus a
 * 0/1 cloud-sync flag and four duration columns; writers build that text and readers split it back
 * into a DataSleep. insertSleep is the saving entry point: it checks whether a row exists for the
 * account and day key, then updates or inserts. Queries reuse one cursor field, so calls on one
 * instance must not overlap.
 */
package com.ixdevia.desaypatterns.patterns;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvonor.xinkaishi.util.DateUtil;
import com.solvonor.xinkaishi.util.Logging;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SleepDataOperator {
	private static final String TAG = "SleepDataOperator";

	/**
	 * Column names of ixdevia_sleep; the SQL and ContentValues here are built from these
	 * constants.
	 */
	public static final String KEY_USER_ACCOUNT = "user_account";

	public static final String KEY_SLEEP = "user_sleep";

	public static final String KEY_SLEEP_DAY = "sleep_day";

	public static final String KEY_SLEEP_CLOUD_SYNC = "sleep_data_cloud_sync";

	public static final String KEY_DEEP_SLEEP_LONG = "user_deep_sleep_long";

	public static final String KEY_LIGHT_SLEEP_LONG = "user_light_sleep_long";
	
	public static final String KEY_WAKE_UP_LONG = "user_wake_up_long";

	public static final String KEY_SLEEP_LONG = "user_sleep_long";

	/**
	 * Sort keywords appended verbatim to ORDER BY clauses.
	 */
	public static final String DATA_ORDER_ASC = "ASC";

	public static final String DATA_ORDER_DESC = "DESC";

	private Context mContext;
	private SQLiteHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * Each query assigns a new cursor here, replacing the previous one, which is why calls on one
	 * instance must not interleave.
	 */
	private Cursor cursor;

	public SleepDataOperator(Context context) {

		this.mContext = context;
		// The database comes from the SQLiteHelper singleton and is opened writable once, here,
		// for all later reads and writes.
		dbHelper = SQLiteHelper.getInstance(mContext);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Upsert: a null record is logged and yields false; otherwise a row with the same account and
	 * day key is updated, or a new row is inserted. Returns whether a row was written.
	 */
	public boolean insertSleep(DataSleep mDataSleep) {
		boolean ret = false;
		if (mDataSleep == null) {
			Logging.d(TAG, "insertSleep mUserInfo = " + mDataSleep);
			ret = false;
		} else {
			if (isSleepExist(mDataSleep)) {
				ret = updateSleepInfo(mDataSleep);
			} else {
				ret = insertSleepData(mDataSleep);
			}
		}

		return ret;
	}

	public boolean isSleepExist(DataSleep mDataSleep) {

		// Matches on account and day key; only the row count is used before the cursor is closed.
		cursor = db.rawQuery("select * from " + "ixdevia_sleep"
				+ " where " + KEY_USER_ACCOUNT + " =? and " + KEY_SLEEP_DAY
				+ " =? ", new String[] { mDataSleep.getUserAccount(),
				"" + mDataSleep.getTime().getDay() });

		boolean isExist = false;
		if (cursor.getCount() > 0) {
			isExist = true;
		}
		cursor.close();
		return isExist;
	}

	public boolean deleteSleep(String userAccount, Date day) {

		// The day key comes from DataTime.getDayFromDate, the same call getSleep uses, so this
		// deletes the row getSleep would look up for this account and date.
		long query_day = DataTime.getDayFromDate(day);

		return db.delete("ixdevia_sleep", KEY_USER_ACCOUNT
				+ "=? and " + KEY_SLEEP_DAY + "=?", new String[] {
				userAccount, query_day + "" }) > 0;
	}

	/**
	 * Removes all rows of the account and returns how many; a null account deletes nothing and
	 * returns 0.
	 */
	public int deleteUserSleep(String userAccount) {
		int delete_count = 0;
		if (userAccount == null) {
			Logging.d(TAG, "deleteUserSleepChips userAccount = " + userAccount);
		} else {
			delete_count = db.delete("ixdevia_sleep",
					KEY_USER_ACCOUNT + "=?", new String[] { userAccount });
		}

		return delete_count;
	}

	public boolean updateSleepInfo(DataSleep mDataSleep) {

		ContentValues values = new ContentValues();

		values.put(KEY_USER_ACCOUNT, mDataSleep.getUserAccount());

		values.put(KEY_SLEEP_DAY, mDataSleep.getTime().getDay());

		// Joined as start millis, detail, end millis. The readers take the first and last fields
		// as times and everything between as detail, so commas inside the detail survive. Example:
		// start 1000, detail "a,b", end 5000 gives "1000,a,b,5000".
		String sleepContent = mDataSleep.getSleepContent().getStartTime()
				.getTime()
				+ ","
				+ mDataSleep.getSleepContent().getSleepDetail()
				+ ","
				+ mDataSleep.getSleepContent().getEndTime().getTime();

		Logging.d(TAG, "sleepContent = " + sleepContent);

		values.put(KEY_SLEEP, sleepContent);

		// Stored as 1 for synced and 0 otherwise; readers treat only 1 as synced, and
		// getUnSyncSleep selects rows with 0.
		values.put(KEY_SLEEP_CLOUD_SYNC,
				mDataSleep.getIsSleepSyncServer() == false ? 0 : 1);

		values.put(KEY_DEEP_SLEEP_LONG, mDataSleep.getDeepSleepLong());

		values.put(KEY_LIGHT_SLEEP_LONG, mDataSleep.getLightSleepLong());
		
		values.put(KEY_WAKE_UP_LONG, mDataSleep.getWakeUpLong());

		values.put(KEY_SLEEP_LONG, mDataSleep.getSleepLong());

		// Rewrites every row matching account and day key, key columns included with the same
		// values, and reports whether at least one row changed.
		return db.update(
				"ixdevia_sleep",
				values,
				KEY_USER_ACCOUNT + "=? and " + KEY_SLEEP_DAY + "=?",
				new String[] { mDataSleep.getUserAccount(),
						mDataSleep.getTime().getDay() + "" }) > 0;
	}

	/**
	 * Uses the same column layout as updateSleepInfo; db.insert returns -1 on failure, which gives
	 * false.
	 */
	public boolean insertSleepData(DataSleep mDataSleep) {

		ContentValues values = new ContentValues();

		values.put(KEY_USER_ACCOUNT, mDataSleep.getUserAccount());

		values.put(KEY_SLEEP_DAY, mDataSleep.getTime().getDay());

		String sleepContent = mDataSleep.getSleepContent().getStartTime()
				.getTime()
				+ ","
				+ mDataSleep.getSleepContent().getSleepDetail()
				+ ","
				+ mDataSleep.getSleepContent().getEndTime().getTime();

		Logging.d(TAG, "sleepContent = " + sleepContent);

		values.put(KEY_SLEEP, sleepContent);

		values.put(KEY_SLEEP_CLOUD_SYNC,
				mDataSleep.getIsSleepSyncServer() == false ? 0 : 1);

		values.put(KEY_DEEP_SLEEP_LONG, mDataSleep.getDeepSleepLong());

		values.put(KEY_LIGHT_SLEEP_LONG, mDataSleep.getLightSleepLong());
		
		values.put(KEY_WAKE_UP_LONG, mDataSleep.getWakeUpLong());
		values.put(KEY_SLEEP_LONG, mDataSleep.getSleepLong());

		return db.insert("ixdevia_sleep", null, values) > 0;
	}

	/**
	 * Never returns null: when getSleep finds nothing, a blank DataSleep is made whose DataTime
	 * has both start and end at the DateUtil.resetToDay value of the given day.
	 */
	public DataSleep getSleepNotNull(String account, Date day) {
		DataSleep mDataSleep = getSleep(account, day);
		if (mDataSleep == null) {
			mDataSleep = new DataSleep();
			Date newDate = new Date(DateUtil.resetToDay(day.getTime()));
			DataTime mDataTime = new DataTime(newDate, newDate);
			mDataSleep.setDataTime(mDataTime);
		}

		return mDataSleep;
	}

	/**
	 * Returns null when the account is null or empty, when no row matches the date's day key, or
	 * when the stored end is not after the stored start.
	 */
	public DataSleep getSleep(String account, Date day) {

		long query_day = DataTime.getDayFromDate(day);
		Logging.d(TAG, "getSleep day = " + query_day);
		DataSleep mDataSleep = null;
		if (account == null || account.equals("")) {
			Logging.d(TAG, "getSleep account = " + account);
		} else {
			cursor = db
					.rawQuery(
							"select * from "
									+ "ixdevia_sleep"
									+ " where "
									+ KEY_USER_ACCOUNT
									+ " =? and "
									+ KEY_SLEEP_DAY
									+ " =? ORDER BY "
									+ KEY_SLEEP_DAY
									+ " " + DATA_ORDER_DESC,
							new String[] { account, query_day + "" });
			Logging.d(TAG, "getSleep cursor.getCount() = " + cursor.getCount());
			// Only the first matching row is read.
			if (cursor.moveToFirst()) {
				String data_account = cursor.getString(cursor
						.getColumnIndex(KEY_USER_ACCOUNT));

				String sleep_content = cursor.getString(cursor
						.getColumnIndex(KEY_SLEEP));

				boolean isSync;
				if (cursor.getInt(cursor.getColumnIndex(KEY_SLEEP_CLOUD_SYNC)) == 1) {
					isSync = true;
				} else {
					isSync = false;
				}

				Logging.d(TAG, "getSleep sleep_content = " + sleep_content);
				// Example: "1000,a,b,5000" splits into four parts, so start is 1000, end is 5000,
				// and the loop rejoins the middle as "a,b"; "1000,5000" leaves the detail empty.
				String[] slpDetail = sleep_content.split(",");

				long start = Long.parseLong(slpDetail[0]);
				long end = Long.parseLong(slpDetail[slpDetail.length - 1]);

				String detail = "";
				for (int i = 1; i < slpDetail.length - 1; i++) {
					if (i != 1) {
						detail += "," + slpDetail[i];
					} else {
						detail += slpDetail[i];
					}
				}
				int deep_sleep_long = cursor.getInt(cursor
						.getColumnIndex(KEY_DEEP_SLEEP_LONG));

				int light_sleep_long = cursor.getInt(cursor
						.getColumnIndex(KEY_LIGHT_SLEEP_LONG));
				int wake_up_long = cursor.getInt(cursor
						.getColumnIndex(KEY_WAKE_UP_LONG));
				
				int sleep_long = cursor.getInt(cursor
						.getColumnIndex(KEY_SLEEP_LONG));

				// A row whose end is not after its start is dropped, so the result stays null.
				if (end > start) {
					SleepContent mSleepContent = new SleepContent(new Date(
							start), detail, new Date(end));
					DataTime mDataTime = new DataTime(new Date(start),
							new Date(end));
					mDataSleep = new DataSleep(data_account, mSleepContent,
							mDataTime, isSync, light_sleep_long,
							deep_sleep_long, wake_up_long,sleep_long);
				}

			}
			cursor.close();
		}

		return mDataSleep;
	}

	/**
	 * Returns the account's rows whose day key lies within the inclusive range from the interval's
	 * start day key to its end day key. They are sorted descending by day key when DESC is true,
	 * else ascending. Rows whose end is not after start are skipped, and a null or empty account
	 * gives an empty list.
	 */
	public List<DataSleep> getSleeps(String account,
			TimeInterval mTimeInterval, boolean DESC) {

		List<DataSleep> mDataSleep = new ArrayList<DataSleep>();

		if (account == null || account.equals("")) {
			Logging.d(TAG, "getSleeps account = " + account);
		} else {

			long start_day = DataTime.getDayFromDate(new Date(mTimeInterval
					.getStart()));

			long end_day = DataTime.getDayFromDate(new Date(mTimeInterval
					.getEnd()));

			cursor = db.rawQuery(
					"select * from " + "ixdevia_sleep"
							+ " where " + KEY_USER_ACCOUNT + " =? and "
							+ KEY_SLEEP_DAY + " >=? and " + KEY_SLEEP_DAY
							+ " <=? ORDER BY " + KEY_SLEEP_DAY + " "
							+ (DESC ? DATA_ORDER_DESC : DATA_ORDER_ASC),
					new String[] { account, start_day + "", end_day + "" });
			Logging.d(TAG, "getSleeps cursor.getCount() = "
					+ cursor.getCount());
			if (cursor.moveToFirst()) {

				// The moveToNext at the end of each pass keeps the loop index and the cursor
				// position in step.
				for (int i = 0; i < cursor.getCount(); i++) {
					String data_account = cursor.getString(cursor
							.getColumnIndex(KEY_USER_ACCOUNT));

					String sleep_content = cursor.getString(cursor
							.getColumnIndex(KEY_SLEEP));

					boolean isSync;
					if (cursor.getInt(cursor.getColumnIndex(KEY_SLEEP_CLOUD_SYNC)) == 1) {
						isSync = true;
					} else {
						isSync = false;
					}

					Logging.d(TAG, "getSleeps sleep_content = "
							+ sleep_content);
					
					String[] slpDetail = sleep_content.split(",");

					long start = Long.parseLong(slpDetail[0]);
					long end = Long.parseLong(slpDetail[slpDetail.length - 1]);

					String detail = "";
					for (int j = 1; j < slpDetail.length - 1; j++) {
						if (j != 1) {
							detail += "," + slpDetail[j];
						} else {
							detail += slpDetail[j];
						}
					}
					int deep_sleep_long = cursor.getInt(cursor
							.getColumnIndex(KEY_DEEP_SLEEP_LONG));

					int light_sleep_long = cursor.getInt(cursor
							.getColumnIndex(KEY_LIGHT_SLEEP_LONG));
					int wake_up_long = cursor.getInt(cursor
							.getColumnIndex(KEY_WAKE_UP_LONG));
					int sleep_long = cursor.getInt(cursor
							.getColumnIndex(KEY_SLEEP_LONG));

					if (end > start) {
						SleepContent mSleepContent = new SleepContent(new Date(
								start), detail, new Date(end));
						DataTime mDataTime = new DataTime(new Date(start),
								new Date(end));
						DataSleep dataSleep = new DataSleep(data_account,
								mSleepContent, mDataTime, isSync,
								light_sleep_long, deep_sleep_long,wake_up_long,sleep_long);
						mDataSleep.add(dataSleep);
					}
					cursor.moveToNext();
				}

			}
			cursor.close();
		}

		return mDataSleep;
	}
	
	public void getRecentDays(String account, Date day) {
		
		long query_day = DataTime.getDayFromDate(day);
		Logging.d(TAG, "getSleep day = " + query_day);
		List<DataSleep> mDataSleep = new ArrayList<DataSleep>();
		if (account == null || account.equals("")) {
			Logging.d(TAG, "getSleep account = " + account);
		} else {
			// Selects the account's rows whose day key is above query_day minus 7, newest first;
			// with query_day 737000 that is keys 736994 and up. Only the count is used, and only
			// for logging.
			cursor = db
					.rawQuery(
							"select * from "
									+ "ixdevia_sleep"
									+ " where "
									+ KEY_USER_ACCOUNT
									+ " =? and "
									+ KEY_SLEEP_DAY
									+ " >? ORDER BY "
									+ KEY_SLEEP_DAY
									+ " " + DATA_ORDER_DESC,
							new String[] { account, (query_day - 7) + "" });
			Logging.d(TAG, "getSleep cursor.getCount() = " + cursor.getCount());
			
		}
	}

	/**
	 * Returns every row of the account whose sync flag is 0, with no end-after-start filter and no
	 * ORDER BY; a null or empty account gives an empty list.
	 */
	public List<DataSleep> getUnSyncSleep(String account) {

		List<DataSleep> mDataSleepList = new ArrayList<DataSleep>();
		if (account == null || account.equals("")) {
			Logging.d(TAG, "getSleep account = " + account);
		} else {
			cursor = db
					.rawQuery(
							"select * from "
									+ "ixdevia_sleep"
									+ " where "
									+ KEY_USER_ACCOUNT
									+ " =? and "
									+ KEY_SLEEP_CLOUD_SYNC
									+ " =? ",
							new String[] { account,0+""  });
			Logging.d(TAG, "getUnSyncSleep cursor.getCount() = "
					+ cursor.getCount());
			if (cursor.moveToFirst()) {

				for (int i = 0; i < cursor.getCount(); i++) {
					String data_account = cursor.getString(cursor
							.getColumnIndex(KEY_USER_ACCOUNT));

					String sleep_content = cursor.getString(cursor
							.getColumnIndex(KEY_SLEEP));

					boolean isSync;
					if (cursor.getInt(cursor.getColumnIndex(KEY_SLEEP_CLOUD_SYNC)) == 1) {
						isSync = true;
					} else {
						isSync = false;
					}

					Logging.d(TAG, "getSleep sleep_content = " + sleep_content);
					String[] slpDetail = sleep_content.split(",");

					long start = Long.parseLong(slpDetail[0]);
					long end = Long.parseLong(slpDetail[slpDetail.length - 1]);

					String detail = "";
					for (int x = 1; x < slpDetail.length - 1; x++) {
						if (x != 1) {
							detail += "," + slpDetail[x];
						} else {
							detail += slpDetail[x];
						}
					}
					int deep_sleep_long = cursor.getInt(cursor
							.getColumnIndex(KEY_DEEP_SLEEP_LONG));

					int light_sleep_long = cursor.getInt(cursor
							.getColumnIndex(KEY_LIGHT_SLEEP_LONG));
					int wake_up_long = cursor.getInt(cursor
							.getColumnIndex(KEY_WAKE_UP_LONG));
					int sleep_long = cursor.getInt(cursor
							.getColumnIndex(KEY_SLEEP_LONG));
				
					SleepContent mSleepContent = new SleepContent(new Date(
							start), detail, new Date(end));
					
					DataTime mDataTime = new DataTime(new Date(start),
							new Date(end));
					
					DataSleep mDataSleep = new DataSleep(data_account, mSleepContent,
							mDataTime, isSync, light_sleep_long,
							deep_sleep_long, wake_up_long,sleep_long);
					mDataSleepList.add(mDataSleep);
					cursor.moveToNext();
				}

			}
			cursor.close();
		}
		
		return mDataSleepList;
	}
	
	/**
	 * Builds a DataSleep from the last row of the account's result, which has no ORDER BY, and
	 * does not filter on end after start.
	 */
	public DataSleep getUserSleepStart(String account) {
		
		DataSleep mDataSleep = null;
		
		cursor = db.rawQuery("select * from " + "ixdevia_sleep"
				+ " where " + KEY_USER_ACCOUNT + " =? ",
				new String[] { account });
		// moveToLast fails on an empty result, so the method returns null.
		if (cursor.moveToLast()) {
			String data_account = cursor.getString(cursor
					.getColumnIndex(KEY_USER_ACCOUNT));

			String sleep_content = cursor.getString(cursor
					.getColumnIndex(KEY_SLEEP));

			boolean isSync;
			if (cursor.getInt(cursor.getColumnIndex(KEY_SLEEP_CLOUD_SYNC)) == 1) {
				isSync = true;
			} else {
				isSync = false;
			}

			Logging.d(TAG, "getSleep sleep_content = " + sleep_content);
			
			String[] slpDetail = sleep_content.split(",");

			long start = Long.parseLong(slpDetail[0]);
			long end = Long.parseLong(slpDetail[slpDetail.length - 1]);

			String detail = "";
			for (int x = 1; x < slpDetail.length - 1; x++) {
				if (x != 1) {
					detail += "," + slpDetail[x];
				} else {
					detail += slpDetail[x];
				}
			}
			SleepContent mSleepContent = new SleepContent(new Date(start),
					detail, new Date(end));
			
			DataTime mDataTime = new DataTime(new Date(start), new Date(end));
			int deep_sleep_long = cursor.getInt(cursor
					.getColumnIndex(KEY_DEEP_SLEEP_LONG));

			int light_sleep_long = cursor.getInt(cursor
					.getColumnIndex(KEY_LIGHT_SLEEP_LONG));
			
			int wake_up_long = cursor.getInt(cursor
					.getColumnIndex(KEY_WAKE_UP_LONG));
			int sleep_long = cursor.getInt(cursor
					.getColumnIndex(KEY_SLEEP_LONG));
			
			mDataSleep = new DataSleep(data_account,
					mSleepContent, mDataTime, isSync, light_sleep_long,
					deep_sleep_long,wake_up_long,sleep_long);
		}
		cursor.close();
		
		
		return mDataSleep;
	}
}
