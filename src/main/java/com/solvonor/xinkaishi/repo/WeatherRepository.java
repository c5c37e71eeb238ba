/*
 * Caches one weather list tagged with the city and calendar day it was stored for. hasCache
 * returns the list only when both the city and the day of the given timestamp match; otherwise,
 * and before any setCache, it returns null.
 */
package com.solvonor.xinkaishi.repo;

import android.content.Context;

import com.solvonor.xinkaishi.bean.Weather;
import com.solvonor.xinkaishi.util.DateUtil;

import java.util.List;

public class WeatherRepository implements Repository {
    private List<Weather> cache;
    private String city;
    private String date;

    @Override
    public void clear() {
        cache = null;
        city = null;
        date = null;
    }

    public List<Weather> hasCache(Context context, String city, long date) {
        if (cache != null) {
            // Comparing formatted day strings means any two timestamps on the same day match.
            String thisDay = DateUtil.formatYearMonthDay(context, date);
            return this.city.equals(city) && this.date.equals(thisDay) ? cache : null;
        } else {
            return null;
        }
    }

    public void setCache(Context context, String city, long date, List<Weather> cache) {
        // A null list is ignored, so the previous cache and its tags stay in place.
        if (cache != null) {
            this.city = city;
            this.date = DateUtil.formatYearMonthDay(context, date);
            this.cache = cache;
        }
    }

    public List<Weather> getCache() {
        return cache;
    }
}
