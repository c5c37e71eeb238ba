package com.solvonor.xinkaishi.smartband.sqlites.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A finished run kept until the server has it: result is the run as JSON (RunInfo), flag the upload
 * state (Config.NO_UPDATE / Config.UPDATEED), date the run's end time in milliseconds.
 */
@DatabaseTable(tableName = "upload_run_recored")
public class UploadRunRecored {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "result")
    private String result;
    /**
     * Indexed, so queries that filter on the upload state need not scan every stored run.
     */
    @DatabaseField(columnName = "flag", index = true)
    private String flag;
    @DatabaseField(columnName = "date")
    private long date;

    /**
     * ORMLite builds rows through this no-argument constructor, so it has to stay.
     */
    public UploadRunRecored() {
    }

    /**
     * id is left at 0 here; the database assigns it when the row is created.
     */
    public UploadRunRecored(String result, String flag, long date) {
        this.result = result;
        this.flag = flag;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public String getResult() {
        return result;
    }

    public String getFlag() {
        return flag;
    }

    public long getDate() {
        return date;
    }
}
