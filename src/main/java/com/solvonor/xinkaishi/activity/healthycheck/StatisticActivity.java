/*
 * Shows a health-check statistics screen for one type and one result time. startMe packs the
 * timestamp and type into the intent, and onCreate reads them back. initViews then builds the list
 * from a single asynchronous API request keyed by the same type and timestamp. The response
 * becomes one header row followed by one content row per category detail, appended in that order.
 * The adapter receives the type and timestamp before the request starts, so the rows it binds can
 * pass them on when opened.
 */
package com.solvonor.xinkaishi.activity.healthycheck;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyBriefly;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyCategoryDetail;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyCategoryInfo;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class StatisticActivity extends KaishiActivity {

    /**
     * Result time in milliseconds. If the intent carries none, it falls back to the current time.
     */
    private long resultTimestamp;
    /**
     * Falls back to 0 when the intent has no type extra.
     */
    private int type;

    private TitleBar titleBar;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthy_check_statistic);

        // The extra keys must match the ones written in startMe, or the defaults are used
        // silently.
        type = getIntent().getIntExtra("extra_type", 0);
        resultTimestamp = getIntent().getLongExtra("extra_timestamp", new Date().getTime());

        // findViews must run first, because initViews dereferences titleBar and recyclerView.
        findViews();
        initViews();

        // Records an analytics event each time the screen is created, including after recreation.
        KaishiApp.TrackerAllMixpanelEvent("Health Tracker: Stats", "Health Tracker: Stats");
    }

    private void initViews() {

        titleBar.setLeftSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Declared final so the anonymous callback below can append rows to it.
        final StatisticAdapter adapter = new StatisticAdapter(this, type);
        // Set before any row is bound, so a click on a content row forwards this screen's
        // timestamp.
        adapter.setResultTimestamp(resultTimestamp);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        Call<HealthyCategoryInfo> call = KaishiApp.getApiService()
                .getHealthyCategoryList(type, resultTimestamp);
        // The callback is registered with mCallList and this activity. The dismissProgress
        // override does nothing, so no progress indicator is hidden when the call finishes.
        call.enqueue(new KaishiCallback<HealthyCategoryInfo>(mCallList, this) {
            @Override
            protected void dismissProgress() {

            }

            @Override
            protected void success(Response<HealthyCategoryInfo> response) {

                HealthyCategoryInfo healthyCategoryInfo = response.body();
                // The header is added first so it sits at position 0. It wraps the briefly
                // summary, which may be null; the header holder shows "--" in that case.
                StatisticAdapter.ViewObject<HealthyBriefly> header = new StatisticAdapter.ViewObject<>(healthyCategoryInfo.healthyBriefly,
                        StatisticAdapter.TYPE_HEADER);
                adapter.add(header);
                // Each category detail becomes a TYPE_CONTENT row, in the order the response lists
                // them.
                for (HealthyCategoryDetail detail : healthyCategoryInfo.healthyCategoryDetailList) {
                    StatisticAdapter.ViewObject<HealthyCategoryDetail> detailItem = new StatisticAdapter.ViewObject<>(detail,
                            StatisticAdapter.TYPE_CONTENT);
                    adapter.add(detailItem);
                }
            }
        });
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.layout_header);
        recyclerView = (RecyclerView) findViewById(R.id.content);
    }

    /**
     * Static entry point. The extra keys match the ones onCreate reads.
     */
    public static void startMe(Context context, long resultTimestamp, int type) {
        Intent intent = new Intent(context, StatisticActivity.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_timestamp", resultTimestamp);
        context.startActivity(intent);
    }
}
