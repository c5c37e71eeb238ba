/*
 * Wraps one writable SQLiteDatabase, taken from the shared SQLiteHelper in the constructor, for
 * the sleep chip table. insertSleepChips builds an upsert from isSleepChipExist followed by
 * updateSleepChip or insertSleepChip. The delete methods each run a single statement. getSleepChip
 * returns one user's chips for one day in ascending start order, which is the input
 * SleepBuilder.buildSleepData groups by gap. The cursor field is shared by the two queries, and
 * each closes it before returning.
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

/**
 * Reads and writes sleep chips in the ixdevia_sleep_chips table; a chip is identified by user
 * account plus start time in milliseconds.
 */
public class SleepChipsOperator {

	private static final String TAG = "SleepChipsOperator";
	private Context mContext;
	private SQLiteHelper dbHelper;
	private SQLiteDatabase db;
	private Cursor cursor;
	
	/**
	 * Column names used in both ContentValues and where clauses; getSleepChip reads the same
	 * columns by literal strings.
	 */
	public static final String KEY_USER_ACCOUNT = "user_account";//用户id
	public static final String KEY_SLEEP_CHIPS_START_TIME = "sleep_chips_start_time";//睡眠碎片开始时间
	public static final String KEY_SLEEP_CHIPS_DAY = "sleep_chips_day";//睡眠碎片日期
	public static final String KEY_SLEEP_CHIPS_TYPE = "sleep_chips_type";//睡眠碎片类型
	
	/**
	 * The database is opened once here and used by every method.
	 */
	public SleepChipsOperator(Context context) {
		this.mContext = context;
		dbHelper = SQLiteHelper.getInstance(mContext);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * 插入或更新睡眠碎片
	 */
	public boolean insertSleepChips(DataSleepChip mDataSleepChip) {
		if(mDataSleepChip == null){
			Logging.d(TAG, "insertSleepChips mDataSleepChip = "+mDataSleepChip);
			return false;
		}
		// The match is on account and start ms, so a chip with a new type for an existing start
		// replaces the stored row's type and day.
		boolean isExist = isSleepChipExist(mDataSleepChip);
		if(isExist){
			Logging.d(TAG, "睡眠碎片已经存在，更新睡眠碎片");
			return updateSleepChip(mDataSleepChip);
		}else{
			return insertSleepChip(mDataSleepChip);
		}

	}

	/**
	 * 查询睡眠碎片
	 */
	public boolean isSleepChipExist(DataSleepChip mDataSleepChip){
		if(mDataSleepChip == null){
			Logging.d(TAG, "isSleepChipExist mDataSleepChip = "+mDataSleepChip);
			return false;
		}
		// The start time is bound as the decimal string of its millisecond value.
		cursor = db.rawQuery("select * from ixdevia_sleep_chips where " + KEY_USER_ACCOUNT + " =? and " 
				 				+ KEY_SLEEP_CHIPS_START_TIME + " =? "
								, new String[] {  mDataSleepChip.getUserAccount(),
										mDataSleepChip.getTime().getStartTime().getTime() + "" });

		// Any matching row counts; the check does not distinguish duplicate rows.
		boolean exist = cursor.getCount() > 0;
		cursor.close();
		return exist;
	}
	
	public boolean deleteSleepChips(DataSleepChip mDataSleepChip) {
		if(mDataSleepChip == null){
			Logging.d(TAG, "deleteSleepChips mDataSleepChip = "+mDataSleepChip);
			return false;
		}
		int result = db.delete("ixdevia_sleep_chips", KEY_USER_ACCOUNT + "=? and " + KEY_SLEEP_CHIPS_START_TIME + "=?" ,
				new String[] { mDataSleepChip.getUserAccount(),
						mDataSleepChip.getTime().getStartTime().getTime() + "" });
		// Returns false when no row matched as well as for other zero results.
		return result > 0;
	}

	/**
	 * 删除某一用户的全部睡眠碎片
	 */
	public boolean deleteUserSleepChips(String userAccount) {
		if(userAccount == null){
			Logging.d(TAG, "deleteUserSleepChips userAccount = "+userAccount);
			return false;
		}
		int result = db.delete("ixdevia_sleep_chips", KEY_USER_ACCOUNT + "=?",
				new String[] { userAccount });
		// Returns false when the account had no rows.
		return result > 0;
	}
	
	//更新睡眠碎片
	private boolean updateSleepChip(DataSleepChip mDataSleepChip) {
		if(mDataSleepChip == null){
			Logging.d(TAG, "updateSleepChip mDataSleepChip = "+mDataSleepChip);
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(KEY_USER_ACCOUNT, mDataSleepChip.getUserAccount());
		// The key columns are written back with the same values, so only day and type can change.
		values.put(KEY_SLEEP_CHIPS_START_TIME, mDataSleepChip.getTime().getStartTime().getTime());
		values.put(KEY_SLEEP_CHIPS_DAY, mDataSleepChip.getTime().getDay());
		values.put(KEY_SLEEP_CHIPS_TYPE, mDataSleepChip.getSleepChipsType());
		
		int result = db.update("ixdevia_sleep_chips", values,
				KEY_USER_ACCOUNT + "=? and " + KEY_SLEEP_CHIPS_START_TIME + "=?", new String[] {
						mDataSleepChip.getUserAccount(), mDataSleepChip.getTime().getStartTime().getTime() + "" });
		return result > 0;

	}
	
	//插入睡眠碎片
	private boolean insertSleepChip(DataSleepChip mDataSleepChip) {
		ContentValues values = new ContentValues();
		values.put(KEY_USER_ACCOUNT, mDataSleepChip.getUserAccount());
		values.put(KEY_SLEEP_CHIPS_START_TIME, mDataSleepChip.getTime().getStartTime().getTime());
		values.put(KEY_SLEEP_CHIPS_DAY, mDataSleepChip.getTime().getDay());
		values.put(KEY_SLEEP_CHIPS_TYPE, mDataSleepChip.getSleepChipsType());
		
		// insert returns the new row id, or -1 on failure, so only a positive id counts as
		// success.
		long result = db.insert("ixdevia_sleep_chips", null, values);
		return result > 0;
	}

	/**
	 * 查询某用户某天的睡眠碎片
	 */
	public List<DataSleepChip> getSleepChip(String account, Date day){
		// The day key must equal the value stored through getDay() when the chip was written, or
		// no rows match.
		long query_day = SleepChipsTime.getDayFromDate(day);
		Logging.d(TAG, "getSleepChip query_day = "+query_day);
		List<DataSleepChip> mDataSleepChipList = new ArrayList<DataSleepChip>();
		// A null or empty account gives an empty list without querying.
		if(account == null||account.equals("")){
			Logging.d(TAG, "getSleepChip account = "+account);
			return mDataSleepChipList;
		}
		// Ascending start order matters because SleepBuilder measures each chip's gap from the one
		// before it.
		cursor = db.rawQuery("select * from ixdevia_sleep_chips where " + KEY_USER_ACCOUNT + " =? and "
				+ KEY_SLEEP_CHIPS_DAY + " =? "+"ORDER BY "+ KEY_SLEEP_CHIPS_START_TIME+" ASC"
				, new String[] {  account, query_day + "" });
		Logging.d(TAG, "getSleepChip cursor.getCount() = "+cursor.getCount());

		if(cursor.moveToFirst()){
			for(int i=0; i<cursor.getCount(); i++)
			{
				String data_account = cursor.getString(cursor.getColumnIndex("user_account"));
				long start_time = cursor.getLong(cursor.getColumnIndex("sleep_chips_start_time"));
				int data_type = cursor.getInt(cursor.getColumnIndex("sleep_chips_type"));

				// Only account, start time and type are read back; the stored day column is not
				// used to rebuild the chip.
				SleepChipsTime mSleepChipsTime = new SleepChipsTime(new Date(start_time));
				DataSleepChip mDataSleepChip = new DataSleepChip(data_account, mSleepChipsTime, data_type);
				mDataSleepChipList.add(mDataSleepChip);
				cursor.moveToNext();
			}
		}

		cursor.close();
		return mDataSleepChipList;
	}

}
