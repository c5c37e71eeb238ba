/*
 * Lets the user pick a province and a city from a two-column picker and returns the choice to the
 * caller as a result. startMe launches it for result with request code 123 and passes the current
 * location bean. onSubmit reads the loader's province and city tables, maps the two picker
 * positions to names, and sends back a new bean with RESULT_OK. Tapping the space view or cancel
 * closes it without returning a bean.
 */
package com.solvonor.xinkaishi.activity.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.NumberPicker;

import com.h3c.shengshiqu.helper.ProvinceDataLoader;
import com.h3c.shengshiqu.widget.ShengShiQuPicker;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.domain.LocationDomain;
import com.solvonor.xinkaishi.util.ReflectionHelpers;
import com.solvonor.xinkaishi.util.Util;

import java.util.Map;

public class CitySelectActivity extends KaishiActivity {
    /**
     * Extra key used both for the bean passed in by startMe and for the bean returned by onSubmit,
     * so callers read the result under the same key.
     */
    public static final String LOCATION_BEAN = "LOCATION_BEAN";
    private View space;
    private ShengShiQuPicker picker;
    private LocationDomain.LocationBean locationBean;
    private LocationDomain locationDomain;
    private NumberPicker shengPicker;
    private NumberPicker shiPicker;
    private Map<String, String[]> mCitiesData;
    private String[] mProvinceData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_china_location_select);

        locationDomain = KaishiApp.getLocationDomain();
        locationBean = (LocationDomain.LocationBean) getIntent().getSerializableExtra(LOCATION_BEAN);
        space = findViewById(R.id.space);

        picker = (ShengShiQuPicker) findViewById(R.id.shengshiquPicker);
        // Hides the district column so only the province and city pickers remain visible.
        picker.findViewById(R.id.ssq_quPicker).setVisibility(View.GONE);


        shengPicker = picker.findShengPicker();
        shiPicker = picker.findShiPicker();
        Util.setupNumberPicker(shiPicker);
        Util.setupNumberPicker(shengPicker);

        Util.setupNumberPickerDividerHeight(shengPicker, (int) Util.getPixelFromDp(this, 1.0F));
        Util.setupNumberPickerDividerHeight(shiPicker, (int) Util.getPixelFromDp(this, 1.0F));

        Util.setupNumberPickerDividerColor(shengPicker, ContextCompat.getColor(this, R.color.default_divider_color));
        Util.setupNumberPickerDividerColor(shiPicker, ContextCompat.getColor(this, R.color.default_divider_color));

        // Tapping the area outside the picker closes the screen with no exit animation and no
        // result set.
        space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    public void onSubmit(View view) {
        ProvinceDataLoader provinceDataLoader = ProvinceDataLoader.getInstance();
        // Both tables are read from the loader's private fields by reflection each time submit is
        // pressed.
        mProvinceData = (String[]) ReflectionHelpers.getField(provinceDataLoader, "mProvinceDatas");
        mCitiesData = (Map<String, String[]>) ReflectionHelpers.getField(provinceDataLoader, "mCitisDatasMap");

        LocationDomain.LocationBean locationBean = new LocationDomain.LocationBean();
        String provinceStr = null;
        String cityStr = null;

        // The picker value is used directly as an index, e.g. value 2 selects mProvinceData[2]; if
        // the province table is null, the bean goes back with neither province nor city set.
        if (null != mProvinceData) {
            provinceStr = mProvinceData[shengPicker.getValue()];
            locationBean.province = provinceStr;
        }

        // The city list is looked up by the chosen province name, then indexed by the city picker
        // value; without a province name or a matching list, only the province is returned.
        if (null != mCitiesData && !TextUtils.isEmpty(provinceStr)) {
            String[] citiesData = mCitiesData.get(provinceStr);
            if (null != citiesData) {
                cityStr = citiesData[shiPicker.getValue()];
                locationBean.city = cityStr;
            }
        }

        Intent intent = new Intent();
        intent.putExtra(LOCATION_BEAN, locationBean);
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    public void onCancel(View view) {
        finish();
    }

    public static void startMe(Activity activity, LocationDomain.LocationBean locationDomain){
        Intent intent = new Intent(activity, CitySelectActivity.class);
        intent.putExtra(LOCATION_BEAN, locationDomain);
        // Request code 123 is the one WeatherMainActivity.onActivityResult checks; the screens
        // then fade into each other.
        activity.startActivityForResult(intent, 123);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
