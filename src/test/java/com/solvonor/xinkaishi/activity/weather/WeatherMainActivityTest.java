/*
 * Tests the weather screen for a signed-in user with a cleared weather cache and no location bean.
 * openFromDashboard asks the app's API for the current location's forecast, caches it in the
 * weather repository and builds WeatherMainActivity. choose opens CitySelectActivity from the
 * header, sets its province and city pickers, submits, and returns the picker's result to the
 * weather screen. The tests check the shown city, description and temperature. After a change they
 * also check the saved default location and cache entry, or the toast shown when the server has no
 * weather for the picked city.
 */
package com.solvonor.xinkaishi.activity.weather;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.WeatherResponse;
import com.solvonor.xinkaishi.util.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import apphost.StartSession;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherMainActivityTest {

    @Before
    public void setUp() throws Exception {
        StartSession.server();
        StartSession.signIn("13800001601");
        // Runs before every test, so each starts from the same location state and without a
        // forecast left by an earlier test.
        KaishiApp.getWeatherRepository().clear();
        KaishiApp.getLocationDomain().locationBean = null;
    }

    /** What the dashboard does before its weather ring opens the screen: the city's forecast is cached. */
    private ActivityController<WeatherMainActivity> openFromDashboard() throws Exception {
        String city = KaishiApp.getLocationDomain().getCurrentLocationName();
        Response<WeatherResponse> r = KaishiApp.getApiService().weather(city).execute();
        // The entry is cached with the current time so the screen finds fresh weather for that
        // city during setup.
        KaishiApp.getWeatherRepository().setCache(RuntimeEnvironment.getApplication(), city,
                System.currentTimeMillis(), r.body().data);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeatherMainActivity.class);
        return Robolectric.buildActivity(WeatherMainActivity.class, intent).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks province and city in the picker the weather screen opens, and hands the result back. */
    private static void choose(ActivityController<WeatherMainActivity> weather, String province, String city) {
        WeatherMainActivity a = weather.get();
        a.findViewById(R.id.header_right_section).performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CitySelectActivity.class.getName(), started.getComponent().getClassName());
        CitySelectActivity select = Robolectric.buildActivity(CitySelectActivity.class, started).setup().get();
        com.h3c.shengshiqu.widget.ShengShiQuPicker picker = select.findViewById(R.id.shengshiquPicker);
        // Positions are looked up from the displayed names, so the tests choose by province and
        // city name, not by index.
        int p = Arrays.asList(picker.findShengPicker().getDisplayedValues()).indexOf(province);
        picker.findShengPicker().setValue(p);
        // the picker's own listener refills the city column for the province, as a scroll does
        shadowOf(picker.findShengPicker()).getOnValueChangeListener().onValueChange(picker.findShengPicker(), 0, p);
        picker.findShiPicker().setValue(Arrays.asList(picker.findShiPicker().getDisplayedValues()).indexOf(city));
        select.findViewById(R.id.city_select_submit).performClick();
        // Submitting must finish the picker. Its result is then passed back by hand, because
        // Robolectric does not deliver it on its own.
        assertTrue(select.isFinishing());
        shadowOf(a).receiveResult(started, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    @Test
    public void showsTheWeatherOfTheChosenCity() throws Exception {
        Activity a = openFromDashboard().get();
        // 上海市 is the city the current location yields once setUp has cleared locationBean; the
        // cached forecast supplies 多云 and 13℃.
        assertEquals("上海市", text(a, R.id.city_name));
        assertEquals("多云", text(a, R.id.today_weather_description));
        assertEquals("13℃", text(a, R.id.today_weather_temperature));
    }

    @Test
    public void anotherCityChosenInThePickerShowsItsWeather() throws Exception {
        ActivityController<WeatherMainActivity> c = openFromDashboard();
        choose(c, "北京市", "北京市");
        final WeatherMainActivity a = c.get();
        // The new city's weather is fetched only after the result arrives, so the temperature is
        // awaited before the other fields are read.
        StartSession.waitFor(() -> text(a, R.id.today_weather_temperature).equals("8℃"));
        assertEquals("晴", text(a, R.id.today_weather_description));
        assertEquals("北京市", text(a, R.id.city_name));
        assertEquals("北京市", Global.getDefaultLocation().city);
        // Choosing a city also saves it as the default location and leaves a cache entry for 北京市
        // at the current time.
        assertNotNull(KaishiApp.getWeatherRepository().hasCache(a, "北京市", System.currentTimeMillis()));
    }

    @Test
    public void aCityTheServerDoesNotKnowKeepsTheShownWeatherAndSaysSo() throws Exception {
        ActivityController<WeatherMainActivity> c = openFromDashboard();
        String before = text(c.get(), R.id.today_weather_temperature);
        choose(c, "广东省", "广州市");
        // The toast appears once the failed lookup returns. The temperature read before choosing
        // must still be shown.
        StartSession.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("暂无广州市的天气信息"));
        assertEquals(before, text(c.get(), R.id.today_weather_temperature));
    }
}
