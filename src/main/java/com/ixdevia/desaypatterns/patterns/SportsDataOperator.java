/*
 * Stores and reads sports records in the ixdevia_sports table, keyed by user account and start
 * time in epoch milliseconds. Unlike chips, each row holds an explicit end time next to day,
 * length, steps, an attribute value and a 0/1 sync flag. insertSports probes with isSportsExist
 * and routes to updateSportsInfo or the private insertSportsData, so a repeated key overwrites the
 * stored record. Readers rebuild a DataTime from the stored start and end. All queries share one
 * cursor field, closed before each method returns.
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
 * Database access for sports records.
 */
public class SportsDataOperator {

    /**
     * Same tag string as SportsChipsOperator, so both classes log under one tag.
     */
    private final static String TAG = "SportsDataOperator";
    private Context mContext;

    private SQLiteHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * Reused by every query; each method closes it before returning.
     */
    private Cursor cursor;

    public static final String KEY_USER_ACCOUNT = "user_account";

    /**
     * Start time in epoch milliseconds; with the account it forms the key used by every lookup,
     * update and single-row delete.
     */
    public static final String KEY_SPORTS_START_TIME = "sports_data_start_time";

    public static final String KEY_SPORTS_ATTRIBUTES = "sports_data_attributes";

    public static final String KEY_SPORTS_END_TIME = "sports_data_end_time";

    /**
     * Written from DataTime.getDay() and matched against DataTime.getDayFromDate(date) in
     * getSports.
     */
    public static final String KEY_SPORTS_DAY = "sports_data_day";

    public static final String KEY_SPORTS_LONG = "sports_data_long";

    public static final String KEY_SPORTS_STEPS = "sports_data_steps";

    /**
     * 1 for synced, 0 for not synced; getUnSyncSports selects the 0 rows.
     */
    public static final String KEY_SPORTS_CLOUD_SYNC = "sports_data_cloud_sync";

    public SportsDataOperator(Context mContext) {
        super();
        this.mContext = mContext;
        dbHelper = SQLiteHelper.getInstance(mContext);
        // The database is opened writable once here and kept for all later calls.
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Inserts a sports record, or updates it if it is already stored.
     */
    public boolean insertSports(DataSports mDataSports) {
        boolean result = false;
        if (mDataSports == null) {
            Logging.d(TAG, "insertSportsData mDataSports = " + mDataSports);
        } else {
            // An existing record is overwritten in full with no step comparison, so the latest
            // call wins.
            if (isSportsExist(mDataSports)) {
                result = updateSportsInfo(mDataSports);
            } else {
                result = insertSportsData(mDataSports);
            }
        }
        return result;
    }

    /**
     * Whether a record with the same account and start time is stored.
     */
    public boolean isSportsExist(DataSports mDataSports) {
        // Start time is bound as decimal millisecond text to match the stored value.
        cursor = db.rawQuery("select * from ixdevia_sports where " + KEY_USER_ACCOUNT + " =?" + " and " + KEY_SPORTS_START_TIME + " =? ",
                new String[]{mDataSports.getUserAccount(),
                        mDataSports.getTime().getStartTime().getTime() + ""});
        boolean isExist = cursor.getCount() > 0;
        cursor.close();
        return isExist;
    }

    /**
     * Deletes one sports record.
     *
     * @return true if a row was deleted
     */
    public boolean deleteSports(DataSports mDataSports) {
        // True only when a row with the same account and start time was removed.
        int num = db.delete("ixdevia_sports", KEY_USER_ACCOUNT + "=?" + " and " + KEY_SPORTS_START_TIME + "=?",
                new String[]{mDataSports.getUserAccount(), mDataSports.getTime().getStartTime().getTime() + ""});
        return num > 0 ? true : false;
    }

    /**
     * Deletes all sports records of a user.
     *
     * @return number of deleted rows
     */
    public int deleteUserSprots(String userAccount) {
        int num = 0;
        // Only null is rejected; an empty account still runs the delete.
        if (userAccount == null) {
            Logging.d(TAG, "deleteUserSprots userAccount = " + userAccount);
        } else {
            num = db.delete("ixdevia_sports", KEY_USER_ACCOUNT + "=?",
                    new String[]{userAccount});
        }
        return num;
    }

    /**
     * Updates a stored sports record.
     */
    public boolean updateSportsInfo(DataSports mDataSports) {
        // All columns are rewritten, key columns included, with the same key values the where
        // clause uses.
        ContentValues values = new ContentValues();
        values.put(KEY_USER_ACCOUNT, mDataSports.getUserAccount());
        values.put(KEY_SPORTS_START_TIME, mDataSports.getTime().getStartTime().getTime());
        values.put(KEY_SPORTS_END_TIME, mDataSports.getTime().getEndTime().getTime());
        values.put(KEY_SPORTS_DAY, mDataSports.getTime().getDay());
        values.put(KEY_SPORTS_LONG, mDataSports.getTime().getDataLong());
        values.put(KEY_SPORTS_STEPS, mDataSports.getSteps());
        values.put(KEY_SPORTS_ATTRIBUTES, mDataSports.getSportAttri());
        int sync = mDataSports.getIsSportsSyncServer() ? 1 : 0;
        values.put(KEY_SPORTS_CLOUD_SYNC, sync);
        // Returns false when no stored row has this account and start time.
        int num = db.update("ixdevia_sports", values, KEY_USER_ACCOUNT + "=?" + " and " + KEY_SPORTS_START_TIME + "=?",
                new String[]{mDataSports.getUserAccount(),
                        mDataSports.getTime().getStartTime().getTime() + ""});
        return num > 0 ? true : false;
    }

    /**
     * Inserts one sports record.
     */
    private boolean insertSportsData(DataSports mDataSports) {
        ContentValues values = new ContentValues();
        values.put(KEY_USER_ACCOUNT, mDataSports.getUserAccount());
        values.put(KEY_SPORTS_START_TIME, mDataSports.getTime().getStartTime().getTime());
        values.put(KEY_SPORTS_END_TIME, mDataSports.getTime().getEndTime().getTime());
        values.put(KEY_SPORTS_DAY, mDataSports.getTime().getDay());
        values.put(KEY_SPORTS_LONG, mDataSports.getTime().getDataLong());
        values.put(KEY_SPORTS_STEPS, mDataSports.getSteps());
        values.put(KEY_SPORTS_ATTRIBUTES, mDataSports.getSportAttri());
        int sync = mDataSports.getIsSportsSyncServer() ? 1 : 0;
        values.put(KEY_SPORTS_CLOUD_SYNC, sync);

        // The returned row id is -1 on failure, so any positive id counts as success.
        long num = db.insert("ixdevia_sports", null, values);
        return num > 0 ? true : false;
    }

    /**
     * Returns the sports records of one day, newest first.
     */
    public List<DataSports> getSports(String account, Date date) {
        // The day key is computed before the account check, even when the account is rejected.
        long day = DataTime.getDayFromDate(date);
        List<DataSports> mDataSportsList = new ArrayList<DataSports>();
        // Null or empty account returns an empty list without querying.
        if (account == null || account.equals("")) {
            Logging.d(TAG, "getSleep account = " + account);
        } else {
            // Descending start-time order puts the latest record of the day first.
            cursor = db.rawQuery("select * from ixdevia_sports where " + KEY_USER_ACCOUNT + " =?" + " and " + KEY_SPORTS_DAY + " =? ORDER BY " + KEY_SPORTS_START_TIME + " DESC",
                    new String[]{account, day + ""});
            Logging.d(TAG, "getSleep cursor.getCount() = " + cursor.getCount());
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    String data_account = cursor.getString(cursor.getColumnIndex(KEY_USER_ACCOUNT));
                    long startTime = cursor.getLong(cursor.getColumnIndex(KEY_SPORTS_START_TIME));
                    long endTime = cursor.getLong(cursor.getColumnIndex(KEY_SPORTS_END_TIME));
                    int sportsSteps = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_STEPS));
                    int sportAttri = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_ATTRIBUTES));
                    int sync = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_CLOUD_SYNC));
                    DataTime mDataTime = new DataTime(new Date(startTime), new Date(endTime));
                    DataSports mDataSports = new DataSports(data_account, mDataTime, sportsSteps, sportAttri, sync == 1);
                    mDataSportsList.add(mDataSports);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return mDataSportsList;
    }

    /**
     * Returns the sports records of the account not yet synced to the cloud.
     */
    public List<DataSports> getUnSyncSports(String account) {
        List<DataSports> mDataSportsList = new ArrayList<DataSports>();
        if (account == null || account.equals("")) {
            Logging.d(TAG, "getSleep account = " + account);
        } else {
            // Binds 0 as the sync value to fetch only records not yet synced.
            cursor = db.rawQuery("select * from ixdevia_sports where " + KEY_USER_ACCOUNT + " =?" + " and " + KEY_SPORTS_CLOUD_SYNC + " =? ",
                    new String[]{account, 0 + ""});
            Logging.d(TAG, "getStep cursor.getCount() = " + cursor.getCount());
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    String data_account = cursor.getString(cursor.getColumnIndex(KEY_USER_ACCOUNT));
                    long startTime = cursor.getLong(cursor.getColumnIndex(KEY_SPORTS_START_TIME));
                    long endTime = cursor.getLong(cursor.getColumnIndex(KEY_SPORTS_END_TIME));
                    int sportsSteps = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_STEPS));
                    int sportAttri = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_ATTRIBUTES));
                    int sync = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_CLOUD_SYNC));
                    DataTime mDataTime = new DataTime(new Date(startTime), new Date(endTime));
                    DataSports mDataSports = new DataSports(data_account, mDataTime, sportsSteps, sportAttri, sync == 1);
                    mDataSportsList.add(mDataSports);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return mDataSportsList;
    }

    /**
     * Returns the distinct days that have sports records for the account.
     */
    public List<String> getUserSportsDayList(String account) {
        // The account is bound as given with no null check and no ordering, so every row of the
        // account is scanned.
        cursor = db.rawQuery("select * from ixdevia_sports where " + KEY_USER_ACCOUNT + " =? ",
                new String[]{account});
        List<String> daylist = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                // The day is read as an int and turned into text. The list keeps the first-seen
                // order with no repeats, so rows with days 5, 5, 6 give ["5", "6"].
                String day = "" + cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_DAY));
                boolean isContain = false;
                // isContain becomes true when the list already holds this day; for an empty list
                // the loop does not run and the day is added.
                for (int j = 0; j < daylist.size(); j++) {
                    if (daylist.contains(day)) {
                        isContain = true;
                    }
                }
                if (!isContain) {
                    daylist.add(day);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return daylist;
    }

    /**
     * Returns the last stored sports record of the account, or null.
     */
    public DataSports getUserSportsStart(String account) {
        cursor = db.rawQuery("select * from ixdevia_sports where " + KEY_USER_ACCOUNT + " =? ",
                new String[]{account});
        List<String> daylist = new ArrayList<String>();
        DataSports mDataSports = null;
        // moveToLast returns false on an empty result, leaving null. With no ORDER BY, "last" is
        // simply the last row in the order the query returns.
        if (cursor.moveToLast()) {
            String data_account = cursor.getString(cursor.getColumnIndex(KEY_USER_ACCOUNT));
            long startTime = cursor.getLong(cursor.getColumnIndex(KEY_SPORTS_START_TIME));
            long endTime = cursor.getLong(cursor.getColumnIndex(KEY_SPORTS_END_TIME));
            int sportsSteps = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_STEPS));
            int sportAttri = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_ATTRIBUTES));
            int sync = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_CLOUD_SYNC));
            DataTime mDataTime = new DataTime(new Date(startTime), new Date(endTime));
            mDataSports = new DataSports(data_account, mDataTime, sportsSteps, sportAttri, sync == 1);
        }
        cursor.close();
        return mDataSports;
    }
}
