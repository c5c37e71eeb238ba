/*
 * Shows the history entries recorded for one health-check category. startMe puts the category
 * detail, a timestamp and a type into the intent, and onCreate reads them back. initViews titles
 * the screen with the category name and requests a list of month details keyed by type, date and
 * category id. A non-empty response replaces the adapter's contents; an empty one reveals the
 * empty view instead.
 */
package com.solvonor.xinkaishi.activity.healthycheck;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.KaishiCallback;
import com.solvonor.xinkaishi.activity.base.view.empty.EmptyView;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyCategoryDetail;
import com.solvonor.xinkaishi.bean.healthycheck.HealthyMonthDetail;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class StatisticDetailActivity extends KaishiActivity {

    private EmptyView emptyView;

    private StatisticDetailRecyclerViewAdapter adapter;
    private long detailDate;
    private RecyclerView recyclerView;
    private TitleBar titleBar;
    private HealthyCategoryDetail healthyCategoryDetail;
    private TextView headerLabel;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout is set. The category must be present, because
        // initViews and the tracking call both use it.
        healthyCategoryDetail = (HealthyCategoryDetail) getIntent().getSerializableExtra("extra_healthy_category_detail");
        // Falls back to the current time, and type falls back to 0, when the extras are absent.
        detailDate = getIntent().getLongExtra("extra_timestamp", new Date().getTime());
        type = getIntent().getIntExtra("extra_type", 0);
        setContentView(R.layout.activity_healthy_check_statistic_detail);
        // findViews must run before initViews, which uses every view it looks up.
        findViews();

        initViews();

        // Records an analytics event tied to the opened category.
        KaishiApp.trackUserDomain.trackHealthyCheckStatsDetail(healthyCategoryDetail);
    }

    private void initViews() {
        titleBar.setLeftSectionOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The title and the header label both show the category name.
        titleBar.setCenterText(getString(R.string.healthy_check_statistic_detail_title, healthyCategoryDetail.name));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StatisticDetailRecyclerViewAdapter(this);
        recyclerView.setAdapter(adapter);

        headerLabel.setText(healthyCategoryDetail.name);
        Call<List<HealthyMonthDetail>> call = KaishiApp.getApiService()
                .getHealthyCategoryDetail(type, detailDate, healthyCategoryDetail.id);
        // The dismissProgress override does nothing, so no progress indicator is hidden when the
        // call finishes.
        call.enqueue(new KaishiCallback<List<HealthyMonthDetail>>(mCallList, this) {
            @Override
            protected void dismissProgress() {

            }

            @Override
            protected void success(Response<List<HealthyMonthDetail>> response) {
                // An empty list leaves the adapter untouched and makes the empty view visible.
                // Nothing in this class hides the empty view again.
                if (response.body().size() > 0) {
                    // replaceAll drops any earlier contents instead of appending to them.
                    adapter.replaceAll(response.body());
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.layout_header);
        recyclerView = (RecyclerView) findViewById(R.id.content);
        headerLabel = (TextView) findViewById(R.id.header_label);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
    }

    /**
     * The category detail travels as a Serializable extra, matching the getSerializableExtra cast
     * in onCreate. All three keys must match the ones onCreate reads.
     */
    public static void startMe(Context context, HealthyCategoryDetail healthyCategoryDetail, long timestamp,
                               int type) {
        Intent intent = new Intent(context, StatisticDetailActivity.class);
        intent.putExtra("extra_healthy_category_detail", healthyCategoryDetail);
        intent.putExtra("extra_timestamp", timestamp);
        intent.putExtra("extra_type", type);
        context.startActivity(intent);
    }
}
