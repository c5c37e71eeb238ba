/*
 * A compound LinearLayout that shows one forecast day as an icon, a day label and a temperature
 * range. WeatherMainActivity creates one per day and fills it through setData.
 */
package com.solvonor.xinkaishi.activity.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.Weather;
import com.solvonor.xinkaishi.util.DateUtil;

public class WeatherTrendItem extends LinearLayout {

    private final ImageView trendIcon;
    private final TextView trendTitle;
    private final TextView trendTemp;

    public WeatherTrendItem(Context context) {
        this(context, null);
    }

    public WeatherTrendItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherTrendItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the layout's views become children of this item and the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.view_weather_trend_item, this, true);
        trendIcon = (ImageView) findViewById(R.id.weather_trend_icon);
        trendTitle = (TextView) findViewById(R.id.weather_trend_title);
        trendTemp = (TextView) findViewById(R.id.weather_trend_temp);
    }

    public void setData(Weather weather) {
        KaishiApp.getPicasso().load(weather.dayWeatherPic).into(trendIcon);
        String title = getContext().getString(R.string.today);
        // Day codes map to labels: "f1" and any unknown code keep "today", "f2" gives "tomorrow",
        // and "f3" to "f5" ask DateUtil for the day 2 to 4 days after now, e.g. "f4" uses offset
        // 3.
        if (!"f1".equals(weather.day)) {
            if ("f2".equals(weather.day)) {
                title = getContext().getString(R.string.tomorrow);
            } else if ("f3".equals(weather.day)) {
                title = DateUtil.getDayDesc(getContext(), System.currentTimeMillis(), 2);
            } else if ("f4".equals(weather.day)) {
                title = DateUtil.getDayDesc(getContext(), System.currentTimeMillis(), 3);
            } else if ("f5".equals(weather.day)) {
                title = DateUtil.getDayDesc(getContext(), System.currentTimeMillis(), 4);
            }
        }
        trendTitle.setText(title);
        // The range is built as low-high, e.g. low 12 and high 20 give "12-20", which is then
        // passed into the temperature string.
        trendTemp.setText(getContext().getString(R.string.temperature, weather.lowTemperature + "-" + weather.highTemperature));
    }
}
