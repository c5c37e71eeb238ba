/*
 * String values for the upload-status flag stored on records.
 */
package com.solvonor.xinkaishi.smartband.sqlites;

public class Config {
    /**
     * 没有上传
     */
    public static final String NO_UPDATE = "0";

    /**
     * 已经上传
     */
    public static final String UPDATEED = "1";
}
