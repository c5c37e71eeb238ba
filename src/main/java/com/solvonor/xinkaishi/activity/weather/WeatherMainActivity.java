/*
 * Shows the weather forecast for the current location: today's outdoor score, description,
 * temperature and icon, a two-column grid of today's indexes, and a row of per-day trend items.
 * onCreate takes the repository's cached list, and findViews must run before initViews, which
 * fills every view from that list and sets up the title bar. Tapping the city name opens
 * CitySelectActivity. When it returns a city, onActivityResult saves it as the default location,
 * requests that city's weather, caches the reply and rebuilds the screen by calling initViews
 * again.
 */
package com.solvonor.xinkaishi.activity.weather;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.KaishiRecyclerAdapter;
import com.solvonor.xinkaishi.activity.base.KaishiSimpleAlertDialog;
import com.solvonor.xinkaishi.activity.base.view.listener.ThrottleClickListener;
import com.solvonor.xinkaishi.activity.base.view.progress.CircleProgressView;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.bean.Weather;
import com.solvonor.xinkaishi.bean.WeatherIndex;
import com.solvonor.xinkaishi.bean.WeatherResponse;
import com.solvonor.xinkaishi.domain.LocationDomain;
import com.solvonor.xinkaishi.repo.WeatherRepository;
import com.solvonor.xinkaishi.util.CollectionUtil;
import com.solvonor.xinkaishi.util.Global;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class WeatherMainActivity extends KaishiActivity {
    private TitleBar titleBar;
    private CircleProgressView todayWeatherScore;
    private TextView todayWeatherDesc;
    private ImageView todayWeatherIcon;
    private TextView todayTemperature;
    private RecyclerView todayWeatherDetail;
    /**
     * Forecast list with one entry per day, marked by day codes such as "f1"; replaced by the
     * network reply after a city change.
     */
    private List<Weather> data;
    /**
     * Entry whose day code is "f1", set by initViews and used for the top section and the index
     * grid.
     */
    private Weather today;
    private LinearLayout weatherTrendContainer;
    private LocationDomain locationDomain;
    private TextView cityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_main);

        data = KaishiApp.getWeatherRepository().getCache();
        locationDomain = KaishiApp.getLocationDomain();
        findViews();
        initViews();
    }

    private void initViews() {
        setupTitleBar();

        // Scans the whole list, so if several entries carry "f1" the last one wins.
        CollectionUtil.loopList(data, new CollectionUtil.Func<Weather>() {
            @Override
            public void every(Weather each) {
                if ("f1".equals(each.day)) {
                    today = each;
                }
            }
        });

        todayWeatherScore.setFormatProvider(new CircleProgressView.FormatProvider() {
            @Override
            public String format(Integer progress) {
                // A null progress shows a plain "0"; otherwise the number is formatted with the
                // score_fen string resource.
                return progress == null ? "0" : getString(R.string.score_fen, progress);
            }
        });
        todayWeatherScore.setValue(today.travelIndex);
        todayWeatherDesc.setText(today.dayWeather);
        todayTemperature.setText(getString(R.string.temperature, String.valueOf(today.temperature)));
        KaishiApp.getPicasso().load(today.dayWeatherPic).into(todayWeatherIcon);
        TodayWeatherDetailAdapter todayWeatherDetailAdapter = new TodayWeatherDetailAdapter(this, today.weatherIndex);
        // Two-column grid, so the indexes fill each row left then right.
        todayWeatherDetail.setLayoutManager(new GridLayoutManager(this, 2));
        todayWeatherDetail.setHasFixedSize(true);
        todayWeatherDetail.setAdapter(todayWeatherDetailAdapter);

        // Cleared first because initViews runs again after a city change; without this, the trend
        // row would grow with each reload.
        weatherTrendContainer.removeAllViews();
        // A weighted Space starts the row and one follows each item, so all gaps share the free
        // width equally: five days give six equal spacers around the items.
        weatherTrendContainer.addView(new Space(this), new LinearLayout.LayoutParams(0, 1, 1f));
        CollectionUtil.loopList(data, new CollectionUtil.Func<Weather>() {
            @Override
            public void every(Weather each) {
                WeatherTrendItem trendItem = new WeatherTrendItem(WeatherMainActivity.this);
                trendItem.setData(each);
                weatherTrendContainer.addView(trendItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                weatherTrendContainer.addView(new Space(WeatherMainActivity.this), new LinearLayout.LayoutParams(0, 1, 1f));
            }
        });
    }

    private void setupTitleBar() {
        titleBar.setLeftSectionOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                WeatherMainActivity.this.finish();
            }
        });
        // Old right-section views are removed because setupTitleBar runs on every initViews call;
        // the cityName field then points to the newly inflated view.
        titleBar.getRightSection().removeAllViews();
        View rightSection = LayoutInflater.from(this).inflate(R.layout.view_right_weather_title_bar, null);
        cityName = (TextView) rightSection.findViewById(R.id.city_name);
        cityName.setText(locationDomain.getCurrentLocationName());
        titleBar.getRightSection().addView(rightSection, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        titleBar.setRightSectionOnClickListener(new ThrottleClickListener() {
            @Override
            public void click(View v) {
                // Opens the picker for result with the current bean; the reply arrives in
                // onActivityResult under request code 123.
                CitySelectActivity.startMe(WeatherMainActivity.this, locationDomain.locationBean);
            }
        });
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.layout_header);
        todayWeatherScore = (CircleProgressView) findViewById(R.id.today_weather_score);
        todayTemperature = (TextView) findViewById(R.id.today_weather_temperature);
        todayWeatherDesc = (TextView) findViewById(R.id.today_weather_description);
        todayWeatherIcon = (ImageView) findViewById(R.id.today_weather_icon);
        todayWeatherDetail = (RecyclerView) findViewById(R.id.today_weather_detail);
        weatherTrendContainer = (LinearLayout) findViewById(R.id.weather_trend_container);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request code 123 from CitySelectActivity.startMe is handled;
        // other results get only the base class call above.
        if (RESULT_OK == resultCode && requestCode == 123) {
            final LocationDomain.LocationBean bean = (LocationDomain.LocationBean) data.getSerializableExtra(CitySelectActivity.LOCATION_BEAN);
            if (bean != null) {
                // The chosen bean replaces the domain's location, its location client is stopped
                // if one exists, and the bean is then stored as the default location.
                locationDomain.locationBean = bean;
                if (locationDomain.mLocationClient != null) {
                    locationDomain.mLocationClient.stop();
                }
                Global.setDefaultLocation(bean);

                // Shows the chosen city at once, before the weather request completes.
                cityName.setText(bean.city);

                Call<WeatherResponse> call = KaishiApp.getApiService().weather(bean.city);
                call.enqueue(new KaishiCallback<WeatherResponse>(mCallList, this) {
                    @Override
                    protected void success(Response<WeatherResponse> response) {
                        WeatherRepository repository = KaishiApp.getWeatherRepository();
                        List<Weather> newData = response.body().data;
                        // Caches the new list under the city name with the current time, then
                        // rebuilds every view from it; initViews also re-reads the city label from
                        // the location domain.
                        repository.setCache(WeatherMainActivity.this, bean.city, System.currentTimeMillis(), newData);
                        WeatherMainActivity.this.data = response.body().data;
                        initViews();
                    }

                    // Empty override, so any progress handling in KaishiCallback's own
                    // dismissProgress is not run for this request.
                    @Override
                    protected void dismissProgress() {

                    }
                });
            }
        }
    }

    /**
     * Grid adapter for today's weather indexes; each cell shows an icon, a name and a title, and a
     * tap opens a dialog with the index description.
     */
    private static class TodayWeatherDetailAdapter extends KaishiRecyclerAdapter<WeatherIndex> {
        private final Context context;

        TodayWeatherDetailAdapter(Context context, List<WeatherIndex> data) {
            this.context = context;
            // The list is copied into the inherited dataSet, replacing any previous contents.
            dataSet.clear();
            dataSet.addAll(data);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View base = LayoutInflater.from(context).inflate(R.layout.listitem_weather_detail, null);
            return new WeatherDetailVH(base);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            WeatherDetailVH vh = (WeatherDetailVH) holder;
            vh.bind(position);
        }

        class WeatherDetailVH extends RecyclerView.ViewHolder {
            private final ImageView weatherDetailIcon;
            private final TextView weatherDetailKeyName;
            private final TextView weatherDetailScore;

            public WeatherDetailVH(View itemView) {
                super(itemView);
                weatherDetailIcon = (ImageView) itemView.findViewById(R.id.weather_detail_icon);
                weatherDetailKeyName = (TextView) itemView.findViewById(R.id.weather_key_name);
                weatherDetailScore = (TextView) itemView.findViewById(R.id.weather_score);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Reads the position at click time rather than capturing the bound
                        // position, so the item matches the cell's current place in the list.
                        final WeatherIndex index = getItem(getAdapterPosition());
                        KaishiSimpleAlertDialog dialog = new KaishiSimpleAlertDialog.Builder(v.getContext()).create();
                        dialog.setTitle(index.name);
                        dialog.setMessage(index.desc);
                        dialog.show();

                        // Logs the tap with the index name as the Name property, passing the same
                        // event name and properties twice to the tracking call.
                        MPHashMap prop = MPHashMap.buildHashMap(new MPEntry<String, Object>("Name", index.name));
                        KaishiApp.TrackerAllMixpanelEvent("Outdoor Activity Score: Item Click",
                                prop,
                                "Outdoor Activity Score: Item Click",
                                prop);
                    }
                });
            }

            /**
             * Fills one cell: the icon is loaded through Picasso, and the index title goes into
             * the score field next to the name.
             */
            public void bind(int position) {
                WeatherIndex index = getItem(position);
                KaishiApp.getPicasso().load(index.imageUrl).into(weatherDetailIcon);
                weatherDetailKeyName.setText(index.name);
                weatherDetailScore.setText(index.title);
            }
        }
    }
}
