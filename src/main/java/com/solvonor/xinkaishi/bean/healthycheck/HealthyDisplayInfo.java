/*
 * Builds settings for a value picker: a title, a unit string resource id, a minimum, a maximum and
 * a starting value. getDisplayInfo chooses the range by matching one of three fixed title strings
 * and swaps a zero default for a preset. The height, weight, step and sleep factories take their
 * title from resources and copy the given default unchanged. Fields are public and mutable, so
 * callers may adjust them after a factory returns.
 */
package com.solvonor.xinkaishi.bean.healthycheck;

import android.content.Context;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.util.Logging;

import java.io.Serializable;

public class HealthyDisplayInfo implements Serializable {

	private static final String TAG = "HealthyDisplayInfo";

	public String title;
	/**
	 * Holds a string resource id such as R.string.unit_cm_ch, not the text; resolving it needs a
	 * Context.
	 */
	public int unit;
	public int minval;
	public int maxval;
	public float currentval;

    public static final String WEIGHT = "记录宝宝体重";
    public static final String HEIGHT = "记录宝宝身高";
    public static final String CIRCUMFERENCE = "记录宝宝头围";



	/**
	 * Calls equals on type, so a null type throws NullPointerException; any other unmatched string
	 * gets the range 1 to 100 and a start of 50, whatever defaultValue is. For example, HEIGHT
	 * with 0 gives 40 to 150 starting at 50, and WEIGHT with 4.2 gives 1 to 50 starting at 4.2.
	 */
	public static HealthyDisplayInfo getDisplayInfo(String type, float defaultValue){

		HealthyDisplayInfo info = new HealthyDisplayInfo();

        if(type.equals(HEIGHT)) {

            info.title = type;
            info.unit = R.string.unit_cm_ch;
            info.minval = 40;
            info.maxval = 150;

            // Only a default of exactly 0 is replaced by the preset start; other values pass
            // through without being clamped to minval and maxval.
            if (defaultValue == 0) info.currentval = 50;
            else info.currentval = defaultValue;
        }else if(type.equals(WEIGHT)) {
            info.title = type;
            info.unit = R.string.unit_kg_ch;
            info.minval = 1;
            info.maxval = 50;

            if (defaultValue == 0) info.currentval = 3;
            else info.currentval = defaultValue;

        }else if(type.equals(CIRCUMFERENCE)) {
            info.title = type;
            info.unit = R.string.unit_cm_ch;
            info.minval = 30;
            info.maxval = 60;

            if (defaultValue == 0) info.currentval = 35;
            else info.currentval = defaultValue;

        }else{
            info.title = type;
            info.unit = R.string.unit_cm_ch;
            info.minval = 1;
            info.maxval = 100;
            info.currentval = 50;
        }
		return info;
	}

	/**
	 * Its range of 40 to 250 differs from the HEIGHT case of getDisplayInfo, and defaultHeight is
	 * copied even when it is 0.
	 */
	public static HealthyDisplayInfo getHeightInfo(Context context, float defaultHeight){
		Logging.d(TAG, "defaultHeight = " + defaultHeight);
		HealthyDisplayInfo info = new HealthyDisplayInfo();
        info.title = context.getString(R.string.height);

		info.unit = R.string.unit_cm_ch;
		info.minval = 40;
		info.maxval = 250;
		info.currentval = defaultHeight;

		return info;
	}

	/**
	 * Range 10 to 300; a defaultWeight of 0 is kept, which puts the start below minval.
	 */
	public static HealthyDisplayInfo getWeightInfo(Context context, float defaultWeight){
		Logging.d(TAG, "defaultWeight = " + defaultWeight);
		HealthyDisplayInfo info = new HealthyDisplayInfo();
		info.title = context.getString(R.string.weight);
		info.unit = R.string.unit_kg_ch;
		info.minval = 10;
		info.maxval = 300;
		info.currentval = defaultWeight;

		return info;
	}

	/**
	 * Range 2000 to 30000, with defaultStep copied as given, even when it falls outside that
	 * range.
	 */
	public static HealthyDisplayInfo getStepInfo(Context context, float defaultStep){
		Logging.d(TAG, "defaultStep = " + defaultStep);
		HealthyDisplayInfo info = new HealthyDisplayInfo();

		info.title = context.getString(R.string.target_step);
		info.unit = R.string.unit_step;
		info.minval = 2000;
		info.maxval = 30000;
		info.currentval = defaultStep;

		return info;
	}

	/**
	 * Range 300 to 1200 with the unit set to R.string.empty; defaultSleep is copied unchanged,
	 * like the other Context factories.
	 */
	public static HealthyDisplayInfo getSleepInfo(Context context, float defaultSleep){
		Logging.d(TAG, "defaultSleep = " + defaultSleep);
		HealthyDisplayInfo info = new HealthyDisplayInfo();

		info.title = context.getString(R.string.target_sleep_ruler);
		info.unit = R.string.empty;
		info.minval = 300;
		info.maxval = 1200;
		info.currentval = defaultSleep;

		return info;
	}


}
