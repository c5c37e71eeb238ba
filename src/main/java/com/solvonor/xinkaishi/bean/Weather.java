package com.solvonor.xinkaishi.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * One day of the forecast. day is "f1" (today) to "f5" (four days ahead); temperatures in degrees
 * Celsius; travelIndex is the 0-100 score of the weather ring; weatherIndex the living indexes
 * (dressing, UV, ...) of the day.
 */
public class Weather implements Serializable {
    @Expose
    public String day;
    @Expose
    public String dayWeather;
    @Expose
    public String dayWeatherPic;
    @Expose
    public int temperature;
    @Expose
    public int highTemperature;
    @Expose
    public int lowTemperature;
    @Expose
    public int travelIndex;
    @Expose
    public List<WeatherIndex> weatherIndex;
}
