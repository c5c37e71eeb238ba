/*
 * Defines the app's single SQLite database file and creates its six tables for sports, sports
 * chips, sports history, sleep chips, sleep and heart rate. Each table has an integer id key and a
 * user_account column. getInstance hands out one shared helper, and operators such as
 * HeartRateDataOperator use it to open the database. A schema version change drops all six tables
 * and recreates them empty.
 */
package com.ixdevia.desaypatterns.patterns;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
	 * deletes all stored data.
	 */
	public static final int BaseVersion = 1;
	private static SQLiteHelper Instance = null;
	private static final String DB_NAME = "ixdevia_sports.db";

	public static final String SPORTS_TB_NAME = "ixdevia_sports";
	public static final String SPORTS_CHIPS_TB_NAME = "ixdevia_sports_chips";
	public static final String HISTORY_SPORTS_TB_NAME = "ixdevia_sports_history";
	public static final String SLEEP_TB_NAME = "ixdevia_sleep";
	public static final String SLEEP_CHIPS_TB_NAME = "ixdevia_sleep_chips";
	public static final String HEART_RATE_TB_NAME = "ixdevia_heart_rate";

	public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * The first caller's context builds the instance. Later calls return that same instance and
	 * ignore the context they pass.
	 */
	public static SQLiteHelper getInstance(Context mContext) {
		if (Instance == null) {
			Instance = new SQLiteHelper(mContext);
		}
		return Instance;
	}

	public SQLiteHelper(Context context) {
		this(context, DB_NAME, null, BaseVersion);
	}

	/**
	 * SQLiteOpenHelper runs this only when the database file does not yet exist. The column names
	 * here must match the string keys the operator classes use, such as the KEY_ constants of
	 * HeartRateDataOperator.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + SPORTS_TB_NAME + "(" + "id INTEGER PRIMARY KEY, "
				+ "user_account TEXT," + "sports_data_start_time INTEGER,"
				+ "sports_data_end_time INTEGER," + "sports_data_day INTEGER,"
				+ "sports_data_long INTEGER," + "sports_data_steps INTEGER,"
				+ "sports_data_cloud_sync INTEGER," + "sports_data_attributes INTEGER);");

		db.execSQL("CREATE TABLE " + SPORTS_CHIPS_TB_NAME + "(" + "id INTEGER PRIMARY KEY, "
				+ "user_account TEXT," + "sports_chips_start_time INTEGER,"
				+ "sports_chips_day INTEGER," + "sports_chips_long INTEGER,"
				+ "sports_chips_steps INTEGER," + "sports_chips_data_cloud_sync INTEGER);");

		db.execSQL("CREATE TABLE " + HISTORY_SPORTS_TB_NAME + "(" + "id INTEGER PRIMARY KEY, "
				+ "user_account TEXT," + "sports_data_day INTEGER,"
				+ "aerobic_sports_long INTEGER," + "aerobic_sports_steps INTEGER,"
				+ "run_sports_data_long FLOAT," + "run_sports_data_steps FLOAT,"
				+ "walk_sports_data_long FLOAT," + "walk_sports_data_steps FLOAT,"
				+ "total_sports_data_long INTEGER," + "total_sports_data_steps INTEGER,"
				+ "sports_history_data_cloud_sync INTEGER);");

		db.execSQL("CREATE TABLE " + SLEEP_CHIPS_TB_NAME + "(" + "id INTEGER PRIMARY KEY, "
				+ "user_account TEXT," + "sleep_chips_start_time INTEGER,"
				+ "sleep_chips_day INTEGER," + "sleep_chips_type INTEGER);");

		db.execSQL("CREATE TABLE " + SLEEP_TB_NAME + "(" + "id INTEGER PRIMARY KEY, "
				+ "user_account TEXT," + "sleep_day INTEGER,"
				+ "sleep_data_cloud_sync INTEGER," + "user_deep_sleep_long INTEGER,"
				+ "user_light_sleep_long INTEGER," + "user_wake_up_long INTEGER,"
				+ "user_sleep_long INTEGER," + "user_sleep TEXT);");

		// The table has no unique constraint on account and time, so
		// HeartRateDataOperator.insertHeartRate checks that pair itself.
		db.execSQL("CREATE TABLE " + HEART_RATE_TB_NAME + "(" + "id INTEGER PRIMARY KEY, "
				+ "user_account TEXT," + "heart_rate_time INTEGER," + "blood_oxygen INTEGER,"
				+ "heart_rate_type INTEGER," + "heart_rate_day INTEGER,"
				+ "heart_rate_data_cloud_sync INTEGER," + "heart_rate INTEGER);");

	}

	/**
	 * Both version numbers are ignored. Every table is dropped and rebuilt, so no records are
	 * carried across versions.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		db.execSQL("DROP TABLE IF EXISTS " + SPORTS_CHIPS_TB_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + SPORTS_TB_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + HISTORY_SPORTS_TB_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + SLEEP_CHIPS_TB_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + SLEEP_TB_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + HEART_RATE_TB_NAME);

		onCreate(db);
	}

	public void updateColumn(SQLiteDatabase db, String oldColumn, String newColumn,
							 String typeColumn) {
	}
}
