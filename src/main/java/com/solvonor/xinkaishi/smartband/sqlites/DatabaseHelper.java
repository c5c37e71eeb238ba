/*
 * Lazily builds a single OrmLite open helper for the band_run.db file and lets the Android SQLite
 * open-helper callbacks create or rebuild its two tables. getHelper makes the instance on first
 * use. close releases the connection and clears the instance, so the next getHelper opens a fresh
 * helper. A version change drops both tables and recreates them, so stored rows do not survive an
 * upgrade.
 */
package com.solvonor.xinkaishi.smartband.sqlites;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.smartband.sqlites.model.RunLatLngRecored;
import com.solvonor.xinkaishi.smartband.sqlites.model.UploadRunRecored;

import java.sql.SQLException;

/**
 * The band's run database: the track points of the current run and the run records kept until the
 * server has them. One helper for the whole app, opened on the application context; BaseDao takes
 * its DAOs from here.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "band_run.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which discards every stored
     * track point and pending run record.
     */
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized on the class, the same lock close takes, so two threads can't both see null and
     * build two helpers; KaishiApp.context must already be set before the first call.
     */
    public static synchronized DatabaseHelper getHelper() {
        if (instance == null) {
            instance = new DatabaseHelper(KaishiApp.context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, RunLatLngRecored.class);
            TableUtils.createTable(connectionSource, UploadRunRecored.class);
        } catch (SQLException e) {
            // The helper callbacks cannot throw checked exceptions, so a failure is rethrown
            // unchecked and aborts opening the database.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors for a table that does not exist.
            TableUtils.dropTable(connectionSource, RunLatLngRecored.class, true);
            TableUtils.dropTable(connectionSource, UploadRunRecored.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }

    @Override
    public void close() {
        super.close();
        synchronized (DatabaseHelper.class) {
            // Clearing the reference means a later getHelper builds a new helper instead of
            // handing out this closed one.
            instance = null;
        }
    }
}
