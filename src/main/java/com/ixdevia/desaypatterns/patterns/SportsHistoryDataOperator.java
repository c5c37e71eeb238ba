/*
 * Stores one row per user account and day in the SQLite table ixdevia_sports_history and reads
 * rows back as DataHistorySports objects. Each row is identified by the account plus a day value.
 * insertHistorySports first calls isHistorySportsExist and then either updates or inserts, so
 * callers get an insert-or-replace. The read methods turn a Date or TimeInterval into day keys
 * with DataTime.getDayFromDate, and rebuild Dates from stored keys with DataTime.getDateFromDay.
 * All methods share one writable database opened in the constructor and one cursor field, which
 * each select reassigns and closes before returning.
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
 * 描述  Sports 历史数据库操作
 */
public class SportsHistoryDataOperator {

    private static final String TAG = "SportsHistoryDataOperator";
    private Context mContext;
    private SQLiteDatabase db;
    private SQLiteHelper dbHelper;
    /**
     * Shared by every method that runs a select. Each call overwrites it with a new result set and
     * closes it before returning, so no cursor stays open between calls.
     */
    private Cursor cursor;

    /**
     * Column names of ixdevia_sports_history. The account and day columns together select the row
     * in every existence check, single-day read, update and single-day delete.
     */
    public static final String KEY_USER_ACCOUNT = "user_account";
    /**
     * Stored as 1 when the object's getSync() is true and 0 otherwise. getUnSyncHistorySports
     * selects the rows holding 0.
     */
    public static final String KEY_SPORTS_CLOUD_SYNC = "sports_history_data_cloud_sync";
    public static final String KEY_SPORTS_DAY = "sports_data_day";
    /**
     * Each kind (aerobic, run, walk, total) has a _LONG column and a _STEPS column, and both are
     * read back with getInt.
     */
    public static final String KEY_AEROBIC_SPORTS_LONG = "aerobic_sports_long";
    public static final String KEY_AEROBIC_SPORTS_STEPS = "aerobic_sports_steps";
    public static final String KEY_SPORTS_RUN_LONG = "run_sports_data_long";
    public static final String KEY_SPORTS_RUN_STEPS = "run_sports_data_steps";
    public static final String KEY_SPORTS_WALK_LONG = "walk_sports_data_long";
    public static final String KEY_SPORTS_WALK_STEPS = "walk_sports_data_steps";
    public static final String KEY_SPORTS_TOTAL_LONG = "total_sports_data_long";
    public static final String KEY_SPORTS_TOTAL_STEPS = "total_sports_data_steps";


    public SportsHistoryDataOperator(Context context) {
        mContext = context;
        dbHelper = SQLiteHelper.getInstance(mContext);
        // The writable database is opened once here and reused by every method, so no method
        // reopens or closes it.
        db = dbHelper.getWritableDatabase();
    }

    /**
     * 插入 历史运动数据
     * 存在则更新
     *
     * @param mDataHistorySports 运动数据
     * @return false 插入失败 | true 插入成功
     */
    public boolean insertHistorySports(DataHistorySports mDataHistorySports) {
        // A null argument is only logged, and false is returned without touching the database.
        boolean result = false;
        if (null == mDataHistorySports) {
            Logging.d(TAG, "insertHistorySports mDataHistorySports = " + mDataHistorySports);
        } else {
            // An existing row for the same account and day is overwritten in full rather than
            // duplicated. For example, a second save for one day replaces all eight counters and
            // the sync flag.
            if (isHistorySportsExist(mDataHistorySports)) {
                Logging.d(TAG, "insertHistorySports 数据存在，更新数据");
                result = updateHistorySportsInfo(mDataHistorySports);
            } else {
                result = insertHistorySportsData(mDataHistorySports);
            }
        }
        return result;
    }

    /**
     * 判断 历史运动数据 是否存在
     *
     * @param mDataHistorySports 运动数据
     * @return false 不存在 | true 存在
     */
    public boolean isHistorySportsExist(DataHistorySports mDataHistorySports) {
        // Binds the account and the string form of getSportsDay(), the same pair used by update
        // and delete. Only the row count is read.
        cursor = db.rawQuery("select * from " + "ixdevia_sports_history" + " where " + KEY_USER_ACCOUNT + " =? and " + KEY_SPORTS_DAY + " =? ", new String[]{mDataHistorySports.getUserAccount(), mDataHistorySports.getSportsDay() + ""});
        boolean exists = false;
        if (cursor.getCount() > 0) {
            exists = true;
        }
        // Closed before returning so the shared cursor field does not keep the result set open.
        cursor.close();
        return exists;
    }

    /**
     * 根据用户名和日期删除该天数据
     *
     * @param mDataSports 运动数据
     * @return 删除数据结果 false 删除失败 | true 删除成功
     */
    public boolean deleteSports(DataHistorySports mDataSports) {

        // True when at least one row matched. Because inserts go through the existence check, the
        // account and day pair normally matches a single row.
        boolean delete = db.delete("ixdevia_sports_history", KEY_USER_ACCOUNT + "=? and " + KEY_SPORTS_DAY + "=?",
                new String[]{mDataSports.getUserAccount(), mDataSports.getSportsDay() + ""}) > 0;
        return delete;
    }

    /**
     * 删除用户全部 sports 数据
     *
     * @param userAccount 用户名/账号
     * @return 删除的行数
     */
    public int deleteUserSprots(String userAccount) {
        int ret = 0;
        // A null account deletes nothing and returns 0. An empty string is not filtered here and
        // is passed to the query as is.
        if (null == userAccount) {
            Logging.d(TAG, "deleteUserSprots userAccount = " + userAccount);
        } else {
            // Removes every day stored for the account and returns how many rows were removed.
            ret = db.delete("ixdevia_sports_history", KEY_USER_ACCOUNT + "=?", new String[]{userAccount});
        }
        return ret;
    }

    /**
     * 更新 历史运动数据
     *
     * @param mDataSports 运动数据
     * @return false 编辑数据失败 | true 编辑数据成功
     */
    public boolean updateHistorySportsInfo(DataHistorySports mDataSports) {
        ContentValues values = new ContentValues();

        // The account and day are written too, but the WHERE clause matches those same values, so
        // they stay unchanged.
        values.put(KEY_USER_ACCOUNT, mDataSports.getUserAccount());
        values.put(KEY_SPORTS_DAY, mDataSports.getSportsDay());
        values.put(KEY_AEROBIC_SPORTS_LONG, mDataSports.getAerobicSportsLong());
        values.put(KEY_AEROBIC_SPORTS_STEPS, mDataSports.getAerobicSportsSteps());
        values.put(KEY_SPORTS_RUN_LONG, mDataSports.getRunSportsLong());
        values.put(KEY_SPORTS_RUN_STEPS, mDataSports.getRunSportsSteps());
        values.put(KEY_SPORTS_WALK_LONG, mDataSports.getWalkSportsLong());
        values.put(KEY_SPORTS_WALK_STEPS, mDataSports.getWalkSportsSteps());
        values.put(KEY_SPORTS_TOTAL_LONG, mDataSports.getTotalSportsLong());
        values.put(KEY_SPORTS_TOTAL_STEPS, mDataSports.getTotalSportsSteps());
        // The boolean flag is stored as 1 or 0 to match the == 1 test used when rows are read
        // back.
        values.put(KEY_SPORTS_CLOUD_SYNC, mDataSports.getSync() ? 1 : 0);

        // True only when an existing row matched. No row is created when none exists, which is why
        // insertHistorySports checks for existence first.
        boolean update = db.update("ixdevia_sports_history", values, KEY_USER_ACCOUNT + "=? and " + KEY_SPORTS_DAY + "=?", new String[]{mDataSports.getUserAccount(), mDataSports.getSportsDay() + ""}) > 0;
        return update;
    }

    /**
     * 插入 历史运动数据
     *
     * @param mDataSports 运动数据
     * @return false 插入失败 | true 插入成功
     */
    private boolean insertHistorySportsData(DataHistorySports mDataSports) {
        boolean result = true;
        ContentValues values = new ContentValues();
        values.put(KEY_USER_ACCOUNT, mDataSports.getUserAccount());
        values.put(KEY_SPORTS_DAY, mDataSports.getSportsDay());
        values.put(KEY_AEROBIC_SPORTS_LONG, mDataSports.getAerobicSportsLong());
        values.put(KEY_AEROBIC_SPORTS_STEPS, mDataSports.getAerobicSportsSteps());
        values.put(KEY_SPORTS_RUN_LONG, mDataSports.getRunSportsLong());
        values.put(KEY_SPORTS_RUN_STEPS, mDataSports.getRunSportsSteps());
        values.put(KEY_SPORTS_WALK_LONG, mDataSports.getWalkSportsLong());
        values.put(KEY_SPORTS_WALK_STEPS, mDataSports.getWalkSportsSteps());
        values.put(KEY_SPORTS_TOTAL_LONG, mDataSports.getTotalSportsLong());
        values.put(KEY_SPORTS_TOTAL_STEPS, mDataSports.getTotalSportsSteps());
        values.put(KEY_SPORTS_CLOUD_SYNC, mDataSports.getSync() ? 1 : 0);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so any value not above
        // zero is reported as false.
        long insert = db.insert("ixdevia_sports_history", null, values);
        if (insert <= 0) {
            result = false;
        }
        return result;
    }

    /**
     * 获取区间历史运动数据
     *
     * @param account      用户名/账号
     * @param timeInterval 时间区间
     * @return 查询的运动数据集合 null 账号为空 | 0 没有运动数据 | * 有运动数据
     */
    public List<DataHistorySports> getHistorySportsList(String account, TimeInterval timeInterval) {
        List<DataHistorySports> listDataHistorySports = new ArrayList<DataHistorySports>();
        // Unlike getAllHistorySports and getUnSyncHistorySports, a null or empty account yields
        // null here rather than an empty list.
        if (null == account || account.equals("")) {
            Logging.d(TAG, "getHistorySportsByDay account = " + account);
            return null;
        } else {
            // Both interval ends are treated as millisecond timestamps by new Date, then converted
            // to day keys with DataTime.getDayFromDate.
            long startDay = DataTime.getDayFromDate(new Date(timeInterval.getStart()));
            long endDay = DataTime.getDayFromDate(new Date(timeInterval.getEnd()));
            // The day bounds are bound as strings, and >= with <= makes both ends of the range
            // inclusive.
            cursor = db.rawQuery("select * from " + "ixdevia_sports_history" + " where " + KEY_USER_ACCOUNT + " =? " + "and " + KEY_SPORTS_DAY + " >=?" + "and " + KEY_SPORTS_DAY + " <=?", new String[]{account, startDay + "", endDay + ""});
            Logging.d(TAG, "getHistorySportsList cursor.getCount() = " + cursor.getCount());
            if (cursor.moveToFirst()) {
                // After moveToFirst, the loop runs getCount() times and advances with moveToNext
                // at the end of each pass. Columns are looked up by name, so their order in the
                // table does not matter.
                for (int i = 0; i < cursor.getCount(); i++) {
                    String data_account = cursor.getString(cursor.getColumnIndex(KEY_USER_ACCOUNT));
                    long data_day = cursor.getLong(cursor.getColumnIndex(KEY_SPORTS_DAY));
                    int aerobic_sports_long = cursor.getInt(cursor.getColumnIndex(KEY_AEROBIC_SPORTS_LONG));
                    int aerobic_sports_steps = cursor.getInt(cursor.getColumnIndex(KEY_AEROBIC_SPORTS_STEPS));
                    int walk_sports_long = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_WALK_LONG));
                    int walk_sports_steps = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_WALK_STEPS));
                    int run_sports_long = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_RUN_LONG));
                    int run_sports_steps = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_RUN_STEPS));
                    int total_sports_long = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_TOTAL_LONG));
                    int total_sports_steps = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_TOTAL_STEPS));
                    // Any stored value other than 1 reads as not synced.
                    boolean sync = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_CLOUD_SYNC)) == 1;
                    // The constructor takes steps before the _LONG value for each kind, and the
                    // stored day key is turned back into a Date.
                    DataHistorySports dataHistorySports = new DataHistorySports(data_account, DataTime.getDateFromDay(data_day), sync, aerobic_sports_steps, aerobic_sports_long, walk_sports_steps, walk_sports_long, run_sports_steps, run_sports_long, total_sports_steps, total_sports_long);
                    listDataHistorySports.add(dataHistorySports);
                    cursor.moveToNext();
                }
            }
            // Closed only on the query path; the invalid-account branch never opens a cursor.
            cursor.close();
        }
        return listDataHistorySports;
    }

    /**
     * 根据 具体日期 获取 历史运动数据
     *
     * @param account 用户名/账号
     * @param day     日期
     * @return 查询的运动数据 新数据对象 | * 查询的运动数据
     */
    public DataHistorySports getHistorySportsByDayNotNull(String account, Date day) {
        // getHistorySportsByDay returns null only for a null or empty account or a null day. For a
        // valid query with no stored row, it already returns a zero-filled object, so this
        // fallback only covers invalid arguments.
        DataHistorySports dataHistorySports = getHistorySportsByDay(account, day);
        if (dataHistorySports == null) {
            // Builds the zero-filled default from the arguments as given, unsynced, with all eight
            // counters set to 0.
            dataHistorySports = new DataHistorySports(account, day, false, 0, 0, 0, 0, 0, 0, 0, 0);
        }
        return dataHistorySports;
    }

    /**
     * 根据 具体日期 获取 历史运动数据
     *
     * @param account 用户名/账号
     * @param day     日期
     * @return 查询的运动数据 null 参数为空 | 新数据对象 没有数据 | * 查询的运动数据
     */
    public DataHistorySports getHistorySportsByDay(String account, Date day) {
        // Zero-filled, unsynced default that is returned when the query finds no row for this
        // account and day.
        DataHistorySports mDataHistorySports = new DataHistorySports(account, day, false, 0, 0, 0, 0, 0, 0, 0, 0);
        // Invalid arguments return null before the database is queried, so the default built above
        // is discarded.
        if (null == account || account.equals("") || day == null) {
            Logging.d(TAG, "getHistorySportsByDay account = " + account + ", day= " + day);
            return null;
        } else {
            // Converted with DataTime.getDayFromDate and bound as a string to match the stored day
            // column.
            long query_day = DataTime.getDayFromDate(day);
            cursor = db.rawQuery("select * from " + "ixdevia_sports_history" + " where " + KEY_USER_ACCOUNT + " =? " + "and " + KEY_SPORTS_DAY + " =?", new String[]{account, query_day + ""});
            Logging.d(TAG, "getHistorySports cursor.getCount() = " + cursor.getCount());
            // Only the first matching row is read. The insert path keeps at most one row per
            // account and day.
            if (cursor.moveToFirst()) {
                String data_account = cursor.getString(cursor.getColumnIndex(KEY_USER_ACCOUNT));
                long data_day = cursor.getLong(cursor.getColumnIndex(KEY_SPORTS_DAY));
                int aerobic_sports_long = cursor.getInt(cursor.getColumnIndex(KEY_AEROBIC_SPORTS_LONG));
                int aerobic_sports_steps = cursor.getInt(cursor.getColumnIndex(KEY_AEROBIC_SPORTS_STEPS));
                int walk_sports_long = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_WALK_LONG));
                int walk_sports_steps = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_WALK_STEPS));
                int run_sports_long = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_RUN_LONG));
                int run_sports_steps = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_RUN_STEPS));
                int total_sports_long = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_TOTAL_LONG));
                int total_sports_steps = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_TOTAL_STEPS));
                boolean sync = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_CLOUD_SYNC)) == 1;
                mDataHistorySports = new DataHistorySports(data_account, DataTime.getDateFromDay(data_day), sync, aerobic_sports_steps, aerobic_sports_long, walk_sports_steps, walk_sports_long, run_sports_steps, run_sports_long, total_sports_steps, total_sports_long);
            }
            // The cursor is closed whether or not a row was found. In either case the method
            // returns a non-null object.
            cursor.close();
            return mDataHistorySports;
        }
    }

    /**
     * 获取 所有 历史运动数据
     * 按日期倒序
     *
     * @param account 用户名/账号
     * @return 查询的运动数据 0 没有运动数据 | * 有运动数据
     */
    public List<DataHistorySports> getAllHistorySports(String account) {
        List<DataHistorySports> mDataHistorySportsList = new ArrayList<DataHistorySports>();
        // An invalid account gives an empty list here, not null as in getHistorySportsList.
        if (null == account || account.equals("")) {
            Logging.d(TAG, "getUnSyncHistorySports account = " + account);
        } else {
            // Rows are sorted newest first by the stored day value, in descending order.
            cursor = db.rawQuery("select * from " + "ixdevia_sports_history" + " where " + KEY_USER_ACCOUNT + " =? " + " order by " + KEY_SPORTS_DAY + " DESC", new String[]{account});
            Logging.d(TAG, "getUnSyncHistorySports cursor.getCount() = " + cursor.getCount());
            if (cursor.moveToFirst()) {
                // Same row-to-object mapping as getHistorySportsList, applied here in
                // day-descending order.
                for (int i = 0; i < cursor.getCount(); i++) {
                    String data_account = cursor.getString(cursor.getColumnIndex(KEY_USER_ACCOUNT));
                    long data_day = cursor.getLong(cursor.getColumnIndex(KEY_SPORTS_DAY));
                    int aerobic_sports_long = cursor.getInt(cursor.getColumnIndex(KEY_AEROBIC_SPORTS_LONG));
                    int aerobic_sports_steps = cursor.getInt(cursor.getColumnIndex(KEY_AEROBIC_SPORTS_STEPS));
                    int walk_sports_long = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_WALK_LONG));
                    int walk_sports_steps = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_WALK_STEPS));
                    int run_sports_long = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_RUN_LONG));
                    int run_sports_steps = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_RUN_STEPS));
                    int total_sports_long = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_TOTAL_LONG));
                    int total_sports_steps = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_TOTAL_STEPS));
                    boolean sync = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_CLOUD_SYNC)) == 1;
                    DataHistorySports mDataHistorySports = new DataHistorySports(data_account, DataTime.getDateFromDay(data_day), sync, aerobic_sports_steps, aerobic_sports_long, walk_sports_steps, walk_sports_long, run_sports_steps, run_sports_long, total_sports_steps, total_sports_long);
                    mDataHistorySportsList.add(mDataHistorySports);
                    cursor.moveToNext();
                }
            }
            // Closed after the loop, so the list holds only copied values and no cursor reference.
            cursor.close();
        }
        return mDataHistorySportsList;
    }

    /**
     * 获取 所有 未同步的 历史运动数据
     *
     * @param account 用户名/账号
     * @return 查询的运动数据 0 没有运动数据 | * 有运动数据需要同步
     */
    public List<DataHistorySports> getUnSyncHistorySports(String account) {
        List<DataHistorySports> mDataHistorySportsList = new ArrayList<DataHistorySports>();
        // A null or empty account is logged and an empty list is returned.
        if (null == account || account.equals("")) {
            Logging.d(TAG, "getUnSyncHistorySports account = " + account);
        } else {
            // Selects rows whose sync column equals 0, the value written when getSync() is false.
            // Rows stored with 1 are skipped.
            cursor = db.rawQuery("select * from " + "ixdevia_sports_history" + " where " + KEY_USER_ACCOUNT + " =? " + "and " + KEY_SPORTS_CLOUD_SYNC + " =? ", new String[]{account, 0 + ""});
            Logging.d(TAG, "getUnSyncHistorySports cursor.getCount() = " + cursor.getCount());
            if (cursor.moveToFirst()) {
                // Rows come back in no ORDER BY order, unlike getAllHistorySports.
                for (int i = 0; i < cursor.getCount(); i++) {
                    String data_account = cursor.getString(cursor.getColumnIndex(KEY_USER_ACCOUNT));
                    long data_day = cursor.getLong(cursor.getColumnIndex(KEY_SPORTS_DAY));
                    int aerobic_sports_long = cursor.getInt(cursor.getColumnIndex(KEY_AEROBIC_SPORTS_LONG));
                    int aerobic_sports_steps = cursor.getInt(cursor.getColumnIndex(KEY_AEROBIC_SPORTS_STEPS));
                    int walk_sports_long = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_WALK_LONG));
                    int walk_sports_steps = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_WALK_STEPS));
                    int run_sports_long = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_RUN_LONG));
                    int run_sports_steps = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_RUN_STEPS));
                    int total_sports_long = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_TOTAL_LONG));
                    int total_sports_steps = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_TOTAL_STEPS));
                    // Every row selected here holds 0, so this always reads false for this query.
                    boolean sync = cursor.getInt(cursor.getColumnIndex(KEY_SPORTS_CLOUD_SYNC)) == 1;
                    DataHistorySports mDataHistorySports = new DataHistorySports(data_account, DataTime.getDateFromDay(data_day), sync, aerobic_sports_steps, aerobic_sports_long, walk_sports_steps, walk_sports_long, run_sports_steps, run_sports_long, total_sports_steps, total_sports_long);
                    mDataHistorySportsList.add(mDataHistorySports);
                    cursor.moveToNext();
                }
            }
            // Closed before returning the list, which stays valid after the cursor is gone.
            cursor.close();
        }
        return mDataHistorySportsList;
    }

}
