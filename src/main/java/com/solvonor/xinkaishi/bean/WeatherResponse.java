/*
 * Maps a weather response envelope whose data is a list of Weather; here success arrives as a
 * string, not a boolean.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class WeatherResponse implements Serializable {
    @Expose
    public int retCode;
    @Expose
    public String retMsg;
    @Expose
    public String success;
    @Expose
    public List<Weather> data;
}
