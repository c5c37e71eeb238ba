package com.solvonor.xinkaishi.smartband.sqlites.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One point of the current run's track: x is the latitude, y the longitude, time the fix time in
 * milliseconds. A point at (0,0) marks a pause and splits the track into segments.
 */
@DatabaseTable(tableName = "run_lat_lng_recored")
public class RunLatLngRecored {

    /**
     * Filled in by the database when the row is created; stays 0 on a point that has not been
     * saved yet.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "x")
    private double x;
    @DatabaseField(columnName = "y")
    private double y;
    @DatabaseField(columnName = "time")
    private long time;

    /**
     * ORMLite builds rows through this no-argument constructor, so it has to stay.
     */
    public RunLatLngRecored() {
    }

    public int getId() {
        return id;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
