/*
 * Stand-in for the province/city/district picker (com.h3c.shengshiqu), which Maven Central does
 * not serve. Three NumberPickers side by side: province, its cities, and a district column (the
 * stand-in has no district table, so it shows one "全部" entry). The district picker carries the
 * id resource ssq_quPicker (res/values/stubs.xml), as the library's own layout does.
 */
package com.h3c.shengshiqu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.h3c.shengshiqu.helper.ProvinceDataLoader;

public class ShengShiQuPicker extends LinearLayout {
    private final NumberPicker mShengPicker;
    private final NumberPicker mShiPicker;
    private final NumberPicker mQuPicker;

    public ShengShiQuPicker(Context context) {
        this(context, null);
    }

    public ShengShiQuPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mShengPicker = addPicker();
        mShiPicker = addPicker();
        mQuPicker = addPicker();
        int quId = getResources().getIdentifier("ssq_quPicker", "id", context.getPackageName());
        if (quId != 0) {
            mQuPicker.setId(quId);
        }
        setValues(mQuPicker, new String[]{"全部"});

        final ProvinceDataLoader loader = ProvinceDataLoader.getInstance();
        setValues(mShengPicker, loader.getProvinces());
        setValues(mShiPicker, loader.getCities(loader.getProvinces()[0]));
        mShengPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setValues(mShiPicker, loader.getCities(loader.getProvinces()[newVal]));
            }
        });
    }

    private NumberPicker addPicker() {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    private static void setValues(NumberPicker picker, String[] values) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setValue(0);
        picker.setWrapSelectorWheel(false);
    }

    public NumberPicker findShengPicker() {
        return mShengPicker;
    }

    public NumberPicker findShiPicker() {
        return mShiPicker;
    }
}
