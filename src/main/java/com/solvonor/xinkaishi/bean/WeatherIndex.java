/*
 * Maps one weather index entry, with its key, name, title, description and image link, using the
 * field names as JSON keys.
 */
package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WeatherIndex implements Serializable{
    @Expose
    public String desc;
    @Expose
    public String imageUrl;
    @Expose
    public String title;
    @Expose
    public String key;
    @Expose
    public String name;
}
