/*
 * Ruler picker for a sleep value. It builds the selectable numbers from healthyDisplayInfo's
 * minimum and maximum, shows the current value formatted as sleep time, and hands the chosen value
 * to mListener when done.
 */
package com.solvonor.xinkaishi.smartband.fragment;

import android.os.Bundle;

import com.solvonor.xinkaishi.activity.healthycheck.RulerFragment;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyDisplayInfo;
import com.solvonor.xinkaishi.smartband.util.BandUtil;

import java.util.ArrayList;
import java.util.List;

public class SleepRulerFragment extends RulerFragment {


    /**
     * Stores the display info as a Serializable argument under "key_type", so it is kept with the
     * fragment's arguments across recreation.
     */
    public static SleepRulerFragment newInstance(HealthyDisplayInfo healthyDisplayInfo) {
        SleepRulerFragment sleepRulerFragment = new SleepRulerFragment();
        Bundle args = new Bundle();
        args.putSerializable("key_type", healthyDisplayInfo);
        sleepRulerFragment.setArguments(args);
        return sleepRulerFragment;
    }

    @Override
    public List<String> initList() {
        List<String> data = new ArrayList<>();
        // Steps through blocks of ten, each adding ten consecutive values, then appends maxval.
        // For minval 0 and maxval 20 this gives 0 through 19 and then 20, 21 entries. If minval is
        // not below maxval, only maxval is listed.
        for (int i = healthyDisplayInfo.minval ; i < healthyDisplayInfo.maxval;i+=10) {
            data.add(String.valueOf(i));
            for(int j =1; j<10;j++){
                data.add(String.valueOf(i+j));
            }
        }
        data.add(String.valueOf(healthyDisplayInfo.maxval));
        return data;
    }

    @Override
    public void onRulerDoneClicked() {
        if (mListener != null) {
            mListener.onSleepSelect(selectValue);
        }
    }

    @Override
    public void setSelectText(String newValue) {
        // Integer.valueOf throws NumberFormatException for non-numeric text, so newValue must be
        // one of the integer strings from initList.
        rulerText.setText(BandUtil.fomartSleepTime(getResources(), Integer.valueOf(newValue)));
    }
}
