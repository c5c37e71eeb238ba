/*
 * Stores and reads heart-rate and blood-oxygen records for a user account in the heart-rate table
 * of the shared SQLite database, converting between DataHeartRate objects and rows. The
 * constructor opens the writable database through the singleton SQLiteHelper, and every method
 * then runs a single statement on it. A record is identified by its account plus its start time in
 * milliseconds: insertHeartRate checks that pair with isHeartRateExist before writing, and update
 * and delete match on the same pair. The read methods filter by account together with day, type,
 * time range or sync flag. They rebuild each row into a DataHeartRate whose start and end times
 * are both the stored time.
 */
package com.ixdevia.desaypatterns.patterns;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvonor.xinkaishi.util.Logging;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HeartRateDataOperator {
	private Context mContext;
	private SQLiteHelper dbHelper;
	private SQLiteDatabase db;
	/**
	 * Holds the cursor of whichever query ran last. Each query method assigns it, reads it and
	 * closes it before returning, so no open cursor is kept between calls.
	 */
	private Cursor cursor;

	private static final String TAG = "HeartRateDataOperator";

	/**
	 * These match the literal order strings the query methods append, but the methods take a
	 * boolean rather than these constants.
	 */
	public static final String DATA_ORDER_ASC = "ASC";
	public static final String DATA_ORDER_DESC = "DESC";

	/**
	 * Column names of the heart-rate table, matching the CREATE TABLE in SQLiteHelper.
	 * KEY_HEART_RATE_TIME holds the start time in epoch milliseconds.
	 */
	public static final String KEY_USER_ACCOUNT = "user_account";
	public static final String KEY_HEART_RATE_TIME = "heart_rate_time";
	public static final String KEY_HEART_RATE_TYPE = "heart_rate_type";
	public static final String KEY_HEART_RATE = "heart_rate";
	public static final String KEY_HEART_RATE_DAY = "heart_rate_day";
	public static final String KEY_BLOOD_OXYGEN = "blood_oxygen";
	public static final String KEY_HEART_RATE_CLOUD_SYNC = "heart_rate_data_cloud_sync";

	public HeartRateDataOperator(Context context) {
		mContext = context;
		dbHelper = SQLiteHelper.getInstance(mContext);
		// Opening the database here means that constructing this class may create the database
		// file and run SQLiteHelper.onCreate on first use.
		db = dbHelper.getWritableDatabase();// 创建或者打开数据库
	}

	/**
	 * Returns true only when the record is new and the insert returned a row id. Null input, or an
	 * (account, start time) pair that is already stored, yields false without writing. The table
	 * has no unique constraint, so this check is what keeps duplicates out.
	 */
	public boolean insertHeartRate(DataHeartRate mDataHeartRate) {
		boolean isInsertSuccessful = false;
		if (mDataHeartRate == null) {
			Logging.e("insertHeartRate mDataSleepChip = " + mDataHeartRate);
		} else {
			if (isHeartRateExist(mDataHeartRate)) {
				Logging.e("心率记录已经存在");
			} else {
				isInsertSuccessful = insertHeartRateData(mDataHeartRate);
			}

		}
		return isInsertSuccessful;
	}

	public boolean isHeartRateExist(DataHeartRate mDataHeartRate) {
		boolean isExist = false;
		if (mDataHeartRate == null) {
			Logging.e("isHeartRateExist mDataSleepChip = " + mDataHeartRate);
		} else {
			// The time is bound as a decimal string of milliseconds. SQLite applies the column's
			// INTEGER affinity to it, so it still matches the stored long.
			cursor = db.rawQuery("select * from " + SQLiteHelper.HEART_RATE_TB_NAME
					+ " where user_account =? and heart_rate_time =? ",
					new String[] { mDataHeartRate.getUserAccount(),
							"" + mDataHeartRate.getTime().getStartTime().getTime() });
			if (cursor.getCount() > 0) {
				isExist = true;
			} else {
				isExist = false;
			}
			cursor.close();
		}

		return isExist;
	}

	/**
	 * Deletes the rows matching account and start time. Returns true when at least one row was
	 * removed, and false for null input or no match.
	 */
	public boolean deleteHeartRate(DataHeartRate mDataHeartRate) {
		boolean isSuccessful = false;
		if (mDataHeartRate == null) {
			Logging.e("deleteHeartRate mDataHeartRate = " + mDataHeartRate);
		} else {
			int delete_count = db.delete(SQLiteHelper.HEART_RATE_TB_NAME,
					KEY_USER_ACCOUNT + "=? and " + KEY_HEART_RATE_TIME + "=?", new String[] {
					mDataHeartRate.getUserAccount(),
							mDataHeartRate.getTime().getStartTime().getTime() + "" });
			if (delete_count <= 0) {
				isSuccessful = false;
			} else {
				isSuccessful = true;
			}
		}
		return isSuccessful;
	}

	/**
	 * Removes every row of one account and returns how many rows were deleted. The result is 0 for
	 * a null account or for an account with no rows.
	 */
	public int deleteUserHeartRate(String userAccount) {
		int delete_count = 0;
		if (userAccount == null) {
			Logging.e("deleteUserHeartRate userAccount = " + userAccount);
		} else {
			delete_count = db.delete(SQLiteHelper.HEART_RATE_TB_NAME, KEY_USER_ACCOUNT + "=?",
					new String[] { userAccount });
		}
		return delete_count;
	}

	/**
	 * Rewrites every stored field except the cloud-sync flag, which keeps its stored value.
	 * Because the WHERE matches on the same account and time, those two columns are only rewritten
	 * to themselves. Returns false when no row matched, because this method never inserts. The
	 * argument must not be null here.
	 */
	public boolean updateHeartRateInfo(DataHeartRate mDataHeartRate) {
		Logging.d(TAG, "updateHeartRateInfo = " + mDataHeartRate);

		boolean successful = false;
		ContentValues values = new ContentValues();
		values.put(KEY_USER_ACCOUNT, mDataHeartRate.getUserAccount());
		values.put(KEY_HEART_RATE_TIME, mDataHeartRate.getTime().getStartTime().getTime());
		values.put(KEY_HEART_RATE_TYPE, mDataHeartRate.getHeartRateType());
		values.put(KEY_HEART_RATE, mDataHeartRate.getHeartRateValue());
		values.put(KEY_HEART_RATE_DAY, mDataHeartRate.getTime().getDay());
		values.put(KEY_BLOOD_OXYGEN, mDataHeartRate.getBlood_oxygen());

		int update_count = db.update(SQLiteHelper.HEART_RATE_TB_NAME, values, KEY_USER_ACCOUNT + "=? and "
				+ KEY_HEART_RATE_TIME + "=?", new String[] { mDataHeartRate.getUserAccount(),
				"" + mDataHeartRate.getTime().getStartTime().getTime() });
		if (update_count > 0) {
			successful = true;
		}

		return successful;
	}

	/**
	 * Writes one row without checking for duplicates; the check happens in insertHeartRate. The
	 * boolean sync flag is stored as 1 or 0. SQLiteDatabase.insert returns -1 on error, so any
	 * positive row id counts as success.
	 */
	public boolean insertHeartRateData(DataHeartRate mDataHeartRate) {
		boolean successful;
		ContentValues values = new ContentValues();
		values.put(KEY_USER_ACCOUNT, mDataHeartRate.getUserAccount());
		values.put(KEY_HEART_RATE_TIME, mDataHeartRate.getTime().getStartTime().getTime());
		values.put(KEY_HEART_RATE_TYPE, mDataHeartRate.getHeartRateType());
		values.put(KEY_HEART_RATE, mDataHeartRate.getHeartRateValue());
		values.put(KEY_HEART_RATE_DAY, mDataHeartRate.getTime().getDay());
		values.put(KEY_HEART_RATE_CLOUD_SYNC, mDataHeartRate.getIsSyncServer() ? 1 : 0);
		values.put(KEY_BLOOD_OXYGEN, mDataHeartRate.getBlood_oxygen());

		long insert_id = db.insert(SQLiteHelper.HEART_RATE_TB_NAME, null, values);
		if (insert_id > 0) {
			successful = true;
		} else {
			successful = false;
		}

		return successful;
	}

	/**
	 * Returns one day's records of one type for the account, sorted by time. The result is an
	 * empty list, never null, when the account is null or empty or nothing matches.
	 * DataTime.getDayFromDate turns the date into the key that is compared with heart_rate_day.
	 */
	public List<DataHeartRate> getHeartRate(String userAccont, Date day, int hearRateType,
											boolean isDesc) {
		long query_day = DataTime.getDayFromDate(day);
		List<DataHeartRate> mDataHeartRateList = new ArrayList<DataHeartRate>();
		if (userAccont == null || userAccont.equals("")) {
			Logging.d(TAG, "getHeartRate account = " + userAccont);
		} else {
			cursor = db.rawQuery("select * from " + SQLiteHelper.HEART_RATE_TB_NAME
					+ " where user_account =? and " + KEY_HEART_RATE_DAY + " =? and "
					+ KEY_HEART_RATE_TYPE + " =? order by " + KEY_HEART_RATE_TIME + " "
					+ (isDesc ? "DESC" : "ASC"), new String[] { userAccont,
					query_day + "", hearRateType + "" });

			Logging.d(TAG, "getHeartRate cursor.getCount() = " + cursor.getCount());

			while (cursor.moveToNext()) {
				String account = cursor.getString(cursor.getColumnIndex(KEY_USER_ACCOUNT));
				long test_time = cursor.getLong(cursor.getColumnIndex(KEY_HEART_RATE_TIME));
				int hear_rate_type = cursor.getInt(cursor.getColumnIndex(KEY_HEART_RATE_TYPE));
				int heart_rate = cursor.getInt(cursor.getColumnIndex(KEY_HEART_RATE));
				// insertHeartRateData stores this flag as 1 or 0, so any other value reads as not
				// synced.
				int isSync = cursor.getInt(cursor.getColumnIndex(KEY_HEART_RATE_CLOUD_SYNC));
				int bloodOxygen = cursor.getInt(cursor.getColumnIndex(KEY_BLOOD_OXYGEN));

				// Only one instant is stored per row, so both the start and the end of the rebuilt
				// time are that instant.
				DataTime mDataTime = new DataTime(new Date(test_time), new Date(test_time));
				DataHeartRate mDataHeartRate = new DataHeartRate(account, mDataTime,
						hear_rate_type, heart_rate, isSync == 1, bloodOxygen);
				mDataHeartRateList.add(mDataHeartRate);
			}
			cursor.close();
		}

		return mDataHeartRateList;
	}

	/**
	 * Runs the same query as the typed day getHeartRate but returns only the first row. With
	 * isDesc true that is the day's latest reading, and with false its earliest. Returns null when
	 * the account is null or empty or no row matches.
	 */
	public DataHeartRate getLastHeartRate(String userAccont, Date day, int hearRateType,
										  boolean isDesc) {
		long query_day = DataTime.getDayFromDate(day);
		DataHeartRate mDataHeartRate = null;
		if (userAccont == null || userAccont.equals("")) {
			Logging.d(TAG, "getLastHeartRate account = " + userAccont);
		} else {
			cursor = db.rawQuery("select * from " + SQLiteHelper.HEART_RATE_TB_NAME
					+ " where user_account =? and " + KEY_HEART_RATE_DAY + " =? and "
					+ KEY_HEART_RATE_TYPE + " =? order by " + KEY_HEART_RATE_TIME + " "
					+ (isDesc ? "DESC" : "ASC"), new String[] { userAccont,
					query_day + "", hearRateType + "" });

			Logging.d(TAG, "getLastHeartRate cursor.getCount() = " + cursor.getCount());

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String account = cursor.getString(cursor.getColumnIndex(KEY_USER_ACCOUNT));
				long test_time = cursor.getLong(cursor.getColumnIndex(KEY_HEART_RATE_TIME));
				int hear_rate_type = cursor.getInt(cursor.getColumnIndex(KEY_HEART_RATE_TYPE));
				int heart_rate = cursor.getInt(cursor.getColumnIndex(KEY_HEART_RATE));
				int isSync = cursor.getInt(cursor.getColumnIndex(KEY_HEART_RATE_CLOUD_SYNC));
				int bloodOxygen = cursor.getInt(cursor.getColumnIndex(KEY_BLOOD_OXYGEN));

				DataTime mDataTime = new DataTime(new Date(test_time), new Date(test_time));
				mDataHeartRate = new DataHeartRate(account, mDataTime, hear_rate_type, heart_rate,
						isSync == 1, bloodOxygen);
			}
			cursor.close();
		}

		return mDataHeartRate;
	}

	/**
	 * Works like the typed overload but covers every type for the day. Blood oxygen is set after
	 * construction through setBlood_oxygen rather than passed to the constructor.
	 */
	public List<DataHeartRate> getHeartRate(String userAccont, Date day, boolean isDesc) {
		long query_day = DataTime.getDayFromDate(day);
		List<DataHeartRate> mDataHeartRateList = new ArrayList<DataHeartRate>();
		if (userAccont == null || userAccont.equals("")) {
			Logging.d(TAG, "getHeartRate account = " + userAccont);
		} else {
			cursor = db.rawQuery("select * from " + SQLiteHelper.HEART_RATE_TB_NAME
					+ " where user_account =? and " + KEY_HEART_RATE_DAY + " =? "
					+ "ORDER BY heart_rate_time " + (isDesc ? "DESC" : "ASC"),
					new String[] { userAccont, query_day + "" });

			Logging.d(TAG, "getHeartRate cursor.getCount() = " + cursor.getCount());

			// moveToFirst is false on an empty result, so the loop runs only when rows exist. Each
			// pass reads the current row and then advances, once per row.
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					String account = cursor.getString(cursor.getColumnIndex(KEY_USER_ACCOUNT));
					long test_time = cursor.getLong(cursor.getColumnIndex(KEY_HEART_RATE_TIME));
					int hear_rate_type = cursor.getInt(cursor.getColumnIndex(KEY_HEART_RATE_TYPE));
					int heart_rate = cursor.getInt(cursor.getColumnIndex(KEY_HEART_RATE));
					int isSync = cursor.getInt(cursor.getColumnIndex(KEY_HEART_RATE_CLOUD_SYNC));
					int bloodOxygen = cursor.getInt(cursor.getColumnIndex(KEY_BLOOD_OXYGEN));

					DataTime mDataTime = new DataTime(new Date(test_time), new Date(test_time));
					DataHeartRate mDataHeartRate = new DataHeartRate(account, mDataTime,
							hear_rate_type, heart_rate, isSync == 1);
					mDataHeartRate.setBlood_oxygen(bloodOxygen);

					mDataHeartRateList.add(mDataHeartRate);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}

		return mDataHeartRateList;
	}

	/**
	 * Returns every record of one type for the account across all days, sorted by time.
	 */
	public List<DataHeartRate> getAllHeartRate(String userAccont, int hearRateType, boolean isDesc) {
		List<DataHeartRate> mDataHeartRateList = new ArrayList<DataHeartRate>();
		if (userAccont == null || userAccont.equals("")) {
			Logging.d(TAG, "getAllHeartRate account = " + userAccont);
		} else {
			cursor = db.rawQuery("select * from " + SQLiteHelper.HEART_RATE_TB_NAME
					+ " where user_account =? and " + KEY_HEART_RATE_TYPE + " =? "
					+ "ORDER BY heart_rate_time " + (isDesc ? "DESC" : "ASC"), new String[] {
					userAccont, hearRateType + "" });

			Logging.d(TAG, "getAllHeartRate cursor.getCount() = " + cursor.getCount());

			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					String account = cursor.getString(cursor.getColumnIndex(KEY_USER_ACCOUNT));
					long test_time = cursor.getLong(cursor.getColumnIndex(KEY_HEART_RATE_TIME));
					int hear_rate_type = cursor.getInt(cursor.getColumnIndex(KEY_HEART_RATE_TYPE));
					int heart_rate = cursor.getInt(cursor.getColumnIndex(KEY_HEART_RATE));
					int isSync = cursor.getInt(cursor.getColumnIndex(KEY_HEART_RATE_CLOUD_SYNC));
					int bloodOxygen = cursor.getInt(cursor.getColumnIndex(KEY_BLOOD_OXYGEN));

					DataTime mDataTime = new DataTime(new Date(test_time), new Date(test_time));
					DataHeartRate mDataHeartRate = new DataHeartRate(account, mDataTime,
							hear_rate_type, heart_rate, isSync == 1);
					mDataHeartRate.setBlood_oxygen(bloodOxygen);
					mDataHeartRateList.add(mDataHeartRate);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}

		return mDataHeartRateList;
	}

	public List<DataHeartRate> getHeartRate(String userAccont, TimeInterval mTimeInterval,
											int hearRateType, boolean isDesc) {
		List<DataHeartRate> mDataHeartRateList = new ArrayList<DataHeartRate>();
		if (userAccont == null || userAccont.equals("")) {
			Logging.d(TAG, "getSleep account = " + userAccont);
		} else {
			// Both bounds are exclusive. For start 1000 and end 2000, rows at 1000 or 2000 are
			// left out and a row at 1500 is returned. The bounds are the string forms of
			// getStart() and getEnd(), compared with the millisecond time column.
			cursor = db.rawQuery("select * from " + SQLiteHelper.HEART_RATE_TB_NAME
					+ " where user_account =? and " + KEY_HEART_RATE_TYPE + " =? and "
					+ KEY_HEART_RATE_TIME + " >? and " + KEY_HEART_RATE_TIME + " <? "
					+ "ORDER BY heart_rate_time " + (isDesc ? "DESC" : "ASC"), new String[] {
					userAccont, hearRateType + "", mTimeInterval.getStart() + "",
					mTimeInterval.getEnd() + "" });

			Logging.d(TAG, "getHeartRate cursor.getCount() = " + cursor.getCount());

			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					String account = cursor.getString(cursor.getColumnIndex(KEY_USER_ACCOUNT));
					long test_time = cursor.getLong(cursor.getColumnIndex(KEY_HEART_RATE_TIME));
					int hear_rate_type = cursor.getInt(cursor.getColumnIndex(KEY_HEART_RATE_TYPE));
					int heart_rate = cursor.getInt(cursor.getColumnIndex(KEY_HEART_RATE));
					int isSync = cursor.getInt(cursor.getColumnIndex(KEY_HEART_RATE_CLOUD_SYNC));
					int bloodOxygen = cursor.getInt(cursor.getColumnIndex(KEY_BLOOD_OXYGEN));

					DataTime mDataTime = new DataTime(new Date(test_time), new Date(test_time));
					DataHeartRate mDataHeartRate = new DataHeartRate(account, mDataTime,
							hear_rate_type, heart_rate, isSync == 1);
					mDataHeartRate.setBlood_oxygen(bloodOxygen);

					mDataHeartRateList.add(mDataHeartRate);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}

		return mDataHeartRateList;
	}

	/**
	 * Returns the account's rows of heart-rate type 201 whose sync flag is 0. No ORDER BY is
	 * given, and the cursor is walked from last to first, so the list holds the rows in the
	 * reverse of the order SQLite returned them.
	 */
	public List<DataHeartRate> getUnSyncHeartRate(String userAccont) {
		List<DataHeartRate> mDataHeartRateList = new ArrayList<DataHeartRate>();
		if (userAccont == null || userAccont.equals("")) {
			Logging.d(TAG, "getUnSyncHeartRate account = " + userAccont);
		} else {
			cursor = db.rawQuery("select * from " + SQLiteHelper.HEART_RATE_TB_NAME
					+ " where user_account =? and " + KEY_HEART_RATE_TYPE + " =? and "
					+ KEY_HEART_RATE_CLOUD_SYNC + " =? ", new String[] { userAccont, 201 + "", 0 + "" });
			Logging.d(TAG, "getUnSyncHeartRate cursor.getCount() = " + cursor.getCount());

			if (cursor.moveToLast()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					String account = cursor.getString(cursor.getColumnIndex(KEY_USER_ACCOUNT));
					long test_time = cursor.getLong(cursor.getColumnIndex(KEY_HEART_RATE_TIME));
					int hear_rate_type = cursor.getInt(cursor.getColumnIndex(KEY_HEART_RATE_TYPE));
					int heart_rate = cursor.getInt(cursor.getColumnIndex(KEY_HEART_RATE));
					int isSync = cursor.getInt(cursor.getColumnIndex(KEY_HEART_RATE_CLOUD_SYNC));
					int bloodOxygen = cursor.getInt(cursor.getColumnIndex(KEY_BLOOD_OXYGEN));
					DataTime mDataTime = new DataTime(new Date(test_time), new Date(test_time));
					DataHeartRate mDataHeartRate = new DataHeartRate(account, mDataTime,
							hear_rate_type, heart_rate, isSync == 1, bloodOxygen);
					mDataHeartRateList.add(mDataHeartRate);
					cursor.moveToPrevious();
				}
			}

			cursor.close();
		}

		return mDataHeartRateList;
	}

	/**
	 * Collects the distinct heart_rate_day values of the account as strings, walking rows from
	 * last to first and keeping the first sighting of each day. Rows with days 5, 5, 6 in cursor
	 * order give ["6", "5"].
	 */
	public List<String> getUserHeartRateDayCount(String userAccount) {
		cursor = db.rawQuery("select * from " + SQLiteHelper.HEART_RATE_TB_NAME
				+ " where user_account =? ", new String[] { userAccount });

		List<String> dayCount = new ArrayList<String>();

		if (cursor.moveToLast()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				// The day is read as an int and turned into a string, and the string form is what
				// contains compares.
				String day = "" + cursor.getInt(cursor.getColumnIndex(KEY_HEART_RATE_DAY));
				boolean isRepeat = false;
				for (int x = 0; x < dayCount.size(); x++) {
					// contains checks the whole list. While the list is empty the loop body never
					// runs, so the first day read is always added.
					if (dayCount.contains(day)) {
						isRepeat = true;
					}
				}
				if (!isRepeat) {
					dayCount.add(day);
				}
				cursor.moveToPrevious();
			}
		}

		cursor.close();

		return dayCount;
	}

}
