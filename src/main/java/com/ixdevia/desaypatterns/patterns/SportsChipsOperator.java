/*
 * Stores and reads step "chips" in the ixdevia_sports_chips table. Each row is keyed by user
 * account plus start time in epoch milliseconds. The two insert entry points first probe with
 * isSportsChipExist and load the stored row with getSportsChip, then call updateSportsChip or
 * insertSportsChip. They differ only in whether new steps replace or add to the stored steps.
 * Readers rebuild a DataTime from the stored start and length, and turn the 0/1 sync column into a
 * boolean. Every query writes the one shared cursor field and closes it before the method returns.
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
 * Database access for sports chip records.
 */
public class SportsChipsOperator {
    /**
     * Same tag string as SportsDataOperator, so log lines from both classes show under one tag.
     */
    private final static String TAG = "SportsDataOperator";
    private Context mContext;

    /**
     * Helper and database are set once in the constructor; the writable handle serves both reads
     * and writes.
     */
    private SQLiteHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * Shared by every query method; each query replaces it and closes it before returning, so no
     * method leaves it open for another.
     */
    private Cursor cursor;

    public static final String KEY_USER_ACCOUNT = "user_account";
    /**
     * Holds the start time as epoch milliseconds; together with the account it identifies a row in
     * every where clause here.
     */
    public static final String KEY_SPORTS_CHIPS_START_TIME = "sports_chips_start_time";
    public static final String KEY_SPORTS_CHIPS_LONG = "sports_chips_long";
    /**
     * Filled from DataTime.getDay() on write and matched against DataTime.getDayFromDate(date) in
     * the per-day query, so both must yield the same value for the same day.
     */
    public static final String KEY_SPORTS_CHIPS_DAY = "sports_chips_day";
    public static final String KEY_SPORTS_CHIPS_STEPS = "sports_chips_steps";
    /**
     * Stored as 1 for synced and 0 for not synced; getUnSyncSports selects the 0 rows.
     */
    public static final String KEY_SPORTS_CHIPS_CLOUD_SYNC = "sports_chips_data_cloud_sync";

    public SportsChipsOperator(Context mContext) {
        this.mContext = mContext;
        dbHelper = SQLiteHelper.getInstance(mContext);
        // Opening a writable database here means constructing the operator can touch storage.
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Inserts a sports chip; an existing chip is overwritten, not added to.
     */
    public boolean insertSportsChipsWithOutAdd(DataSportsChips mDataSportsChips) {
        boolean result = false;
        if (mDataSportsChips == null) {
            Logging.d(TAG, "insertSportsChips mDataSportsChips = " + mDataSportsChips);
        } else {
            // A chip counts as existing when a row has the same account and start time; length and
            // steps play no part in the match.
            if (isSportsChipExist(mDataSportsChips)) {
                Logging.d(TAG, "\u8fd0\u52a8\u788e\u7247\u5df2\u7ecf\u5b58\u5728");
                DataSportsChips mDataSportsChipsTemp = getSportsChip(mDataSportsChips);
                // A write happens only when steps differ: stored 120 and new 150 updates the row
                // to 150, while stored 120 and new 120 writes nothing and returns false.
                if (mDataSportsChipsTemp.getSportsChipSteps() != mDataSportsChips.getSportsChipSteps()) {// steps differ, update
                    result = updateSportsChip(mDataSportsChips);
                }
            } else {
                result = insertSportsChip(mDataSportsChips);
            }
        }
        return result;
    }

    /**
     * Inserts a sports chip; for an existing chip the steps are added to the stored ones.
     */
    public boolean insertSportsChips(DataSportsChips mDataSportsChips) {
        boolean result = false;
        if (mDataSportsChips == null) {
            Logging.d(TAG, "insertSportsChips mDataSportsChips = " + mDataSportsChips);
        } else {
            if (isSportsChipExist(mDataSportsChips)) {
                Logging.d(TAG, "\u8fd0\u52a8\u788e\u7247\u5df2\u7ecf\u5b58\u5728");
                DataSportsChips mDataSportsChipsTemp = getSportsChip(mDataSportsChips);
                // Equal counts are skipped, so stored 80 and new 80 returns false with no write.
                // Stored 80 and new 50 goes on to write 130.
                if (mDataSportsChipsTemp.getSportsChipSteps() != mDataSportsChips.getSportsChipSteps()) {
                    // add the stored steps to the new ones
                    int totalSteps = mDataSportsChipsTemp.getSportsChipSteps() + mDataSportsChips.getSportsChipSteps();
                    // The rebuilt chip takes time, account and sync flag from the incoming chip,
                    // so only the step count comes from the stored row.
                    DataSportsChips updateDataSportsChips = new DataSportsChips(mDataSportsChips.getUserAccount(), mDataSportsChips.getTime(), totalSteps, mDataSportsChips.getSync());
                    result = updateSportsChip(updateDataSportsChips);
                }
            } else {
                result = insertSportsChip(mDataSportsChips);
            }
        }
        return result;
    }

    /**
     * Whether a chip with the same account and start time is stored.
     */
    public boolean isSportsChipExist(DataSportsChips mDataSportsChips) {
        // Selection arguments are bound as strings, so the start time is turned into its decimal
        // millisecond text to match the stored value.
        cursor = db.rawQuery("select * from ixdevia_sports_chips where " + KEY_USER_ACCOUNT + " =?" + " and " + KEY_SPORTS_CHIPS_START_TIME + " =? ",
                new String[]{mDataSportsChips.getUserAccount(),
                        mDataSportsChips.getTime().getStartTime().getTime() + ""});
        boolean isExist = cursor.getCount() > 0;
        cursor.close();
        return isExist;
    }

    /**
     * Returns the chips of the account not yet synced to the cloud.
     */
    public List<DataSportsChips> getUnSyncSports(String account) {
        List<DataSportsChips> mDataSportsChipsList = new ArrayList<DataSportsChips>();
        // A null or empty account skips the query and returns an empty, non-null list.
        if (account == null || account.equals("")) {
            Logging.d(TAG, "getUnSyncSports account = " + account);
        } else {
            cursor = db.rawQuery("select * from ixdevia_sports_chips where " + KEY_USER_ACCOUNT + " =?" + " and " + KEY_SPORTS_CHIPS_CLOUD_SYNC + " =? ",
                    new String[]{account, 0 + ""});
            Logging.d(TAG, "getSportsChips cursor.getCount() = " + cursor.getCount());
            if (cursor.moveToFirst()) {
                // Walks exactly getCount() rows from the first, advancing with moveToNext at the
                // end of each pass.
                for (int i = 0; i < cursor.getCount(); i++) {
                    String data_account = cursor.getString(cursor.getColumnIndex(KEY_USER_ACCOUNT));
                    long startTime = cursor.getLong(cursor.getColumnIndex(KEY_SPORTS_CHIPS_START_TIME));
                    long dataLong = cursor.getLong(cursor.getColumnIndex(KEY_SPORTS_CHIPS_LONG));
                    int sportsChipSteps = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_CHIPS_STEPS));
                    // The end time is start plus the stored length; a row with start 1000 and
                    // length 60000 yields an end of 61000.
                    DataTime mDataTime = new DataTime(new Date(startTime), new Date(startTime + dataLong));
                    int sync = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_CHIPS_CLOUD_SYNC));
                    DataSportsChips mDataSportsChips = new DataSportsChips(data_account, mDataTime, sportsChipSteps, sync == 1);
                    mDataSportsChipsList.add(mDataSportsChips);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return mDataSportsChipsList;
    }

    /**
     * Deletes one chip.
     */
    public boolean deleteSportsChips(DataSportsChips mDataSportsChips) {
        // Deletes by account and start time; true only when at least one row was removed.
        int num = db.delete("ixdevia_sports_chips", KEY_USER_ACCOUNT + "=?" + " and " + KEY_SPORTS_CHIPS_START_TIME + "=?",
                new String[]{mDataSportsChips.getUserAccount(), mDataSportsChips.getTime().getStartTime().getTime() + ""});
        return num > 0 ? true : false;
    }

    /**
     * Deletes all chips of a user.
     *
     * @return number of deleted rows
     */
    public int deleteUserSportsChips(String userAccount) {
        int num = 0;
        // Only null is rejected; an empty string still reaches the delete and removes the rows
        // stored under that value.
        if (userAccount == null) {
            Logging.d(TAG, "deleteUserSportsChips userAccount = " + userAccount);
        } else {
            num = db.delete("ixdevia_sports_chips", KEY_USER_ACCOUNT + "=?",
                    new String[]{userAccount});
        }
        return num;
    }

    /**
     * Updates a stored chip.
     */
    public boolean updateSportsChip(DataSportsChips mDataSportsChips) {
        Logging.d(TAG, "updateSportsChip");
        // Every column is rewritten, including the two key columns, which get the same values the
        // where clause matches on.
        ContentValues values = new ContentValues();

        values.put(KEY_USER_ACCOUNT, mDataSportsChips.getUserAccount());
        values.put(KEY_SPORTS_CHIPS_START_TIME, mDataSportsChips.getTime().getStartTime().getTime());
        values.put(KEY_SPORTS_CHIPS_LONG, mDataSportsChips.getTime().getDataLong());
        values.put(KEY_SPORTS_CHIPS_DAY, mDataSportsChips.getTime().getDay());
        values.put(KEY_SPORTS_CHIPS_STEPS, mDataSportsChips.getSportsChipSteps());
        int sync = mDataSportsChips.getSync() ? 1 : 0;
        values.put(KEY_SPORTS_CHIPS_CLOUD_SYNC, sync);

        // Matches on account and start time; returns false when no stored row matched, so calling
        // this for a new chip writes nothing.
        int num = db.update("ixdevia_sports_chips", values, KEY_USER_ACCOUNT + "=?" + " and " + KEY_SPORTS_CHIPS_START_TIME + "=?",
                new String[]{mDataSportsChips.getUserAccount(),
                        mDataSportsChips.getTime().getStartTime().getTime() + ""});
        return num > 0 ? true : false;
    }

    /**
     * Inserts one chip.
     */
    public boolean insertSportsChip(DataSportsChips mDataSportsChips) {
        ContentValues values = new ContentValues();

        values.put(KEY_USER_ACCOUNT, mDataSportsChips.getUserAccount());
        values.put(KEY_SPORTS_CHIPS_START_TIME, mDataSportsChips.getTime().getStartTime().getTime());
        values.put(KEY_SPORTS_CHIPS_LONG, mDataSportsChips.getTime().getDataLong());
        values.put(KEY_SPORTS_CHIPS_DAY, mDataSportsChips.getTime().getDay());
        values.put(KEY_SPORTS_CHIPS_STEPS, mDataSportsChips.getSportsChipSteps());
        int sync = mDataSportsChips.getSync() ? 1 : 0;
        values.put(KEY_SPORTS_CHIPS_CLOUD_SYNC, sync);

        // insert returns the new row id or -1 on failure, hence the greater-than-zero test.
        long num = db.insert("ixdevia_sports_chips", null, values);
        return num > 0 ? true : false;
    }

    /**
     * Returns the stored chip with the same account and start time, or null.
     */
    public DataSportsChips getSportsChip(DataSportsChips ori) {
        // Stays null when ori is null or no row matches, so callers get null in both cases.
        DataSportsChips mDataSportsChips = null;
        if (ori != null) {
            cursor = db.rawQuery("select * from ixdevia_sports_chips where " + KEY_USER_ACCOUNT + " =?" + " and " + KEY_SPORTS_CHIPS_START_TIME + " =? ",
                    new String[]{ori.getUserAccount(),
                            ori.getTime().getStartTime().getTime() + ""});
            Logging.d(TAG, "getSportsChip cursor.getCount() = " + cursor.getCount());
            // Only the first matching row is read; any further rows with the same key are ignored.
            if (cursor.moveToFirst()) {
                String data_account = cursor.getString(cursor.getColumnIndex(KEY_USER_ACCOUNT));
                long startTime = cursor.getLong(cursor.getColumnIndex(KEY_SPORTS_CHIPS_START_TIME));
                long dataLong = cursor.getLong(cursor.getColumnIndex(KEY_SPORTS_CHIPS_LONG));
                int sportsChipSteps = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_CHIPS_STEPS));
                DataTime mDataTime = new DataTime(new Date(startTime), new Date(startTime + dataLong));
                int sync = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_CHIPS_CLOUD_SYNC));
                mDataSportsChips = new DataSportsChips(data_account, mDataTime, sportsChipSteps, sync == 1);
            }
            cursor.close();
        }
        return mDataSportsChips;
    }

    /**
     * Returns the chips of one day, oldest first.
     */
    public List<DataSportsChips> getSportsChip(String account, Date date) {
        // The day key is computed before the account check, so it runs even when the account is
        // rejected.
        long day = DataTime.getDayFromDate(date);
        List<DataSportsChips> mDataSportsChipsList = new ArrayList<DataSportsChips>();
        if (account == null || account.equals("")) {
            Logging.d(TAG, "getSportsChip account = " + account);
        } else {
            // Rows come back in ascending start-time order, so the list runs from earliest to
            // latest in the day.
            cursor = db.rawQuery("select * from ixdevia_sports_chips where " + KEY_USER_ACCOUNT + " =?" + " and " + KEY_SPORTS_CHIPS_DAY + " =? ORDER BY " + KEY_SPORTS_CHIPS_START_TIME + " ASC",
                    new String[]{account, day + ""});
            Logging.d(TAG, "getSportsChip cursor.getCount() = " + cursor.getCount());
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    String data_account = cursor.getString(cursor.getColumnIndex(KEY_USER_ACCOUNT));
                    long startTime = cursor.getLong(cursor.getColumnIndex(KEY_SPORTS_CHIPS_START_TIME));
                    long dataLong = cursor.getLong(cursor.getColumnIndex(KEY_SPORTS_CHIPS_LONG));
                    int sportsChipSteps = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_CHIPS_STEPS));
                    DataTime mDataTime = new DataTime(new Date(startTime), new Date(startTime + dataLong));
                    int sync = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_CHIPS_CLOUD_SYNC));
                    DataSportsChips mDataSportsChips = new DataSportsChips(data_account, mDataTime, sportsChipSteps, sync == 1);
                    mDataSportsChipsList.add(mDataSportsChips);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return mDataSportsChipsList;
    }
}
