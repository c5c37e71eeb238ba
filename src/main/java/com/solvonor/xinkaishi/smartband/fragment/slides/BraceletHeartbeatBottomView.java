/*
 * Shows today's lowest and highest heart rate as text and the latest reading on a reference gauge,
 * all inside a layout inflated into this LinearLayout. The owning MainBandFragment pushes values
 * in through the update methods, and a tap on the detail control is passed back to it.
 */
package com.solvonor.xinkaishi.smartband.fragment.slides;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.smartband.bean.HeartRate;
import com.solvonor.xinkaishi.smartband.fragment.MainBandFragment;
import com.solvonor.xinkaishi.smartband.view.HeartbeatRefView;

@SuppressLint("ViewConstructor")
@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BraceletHeartbeatBottomView extends LinearLayout {

    private final MainBandFragment fragment;
    private TextView todayMinRate;
    private TextView todayMaxRate;
    private HeartbeatRefView heartbeatRefView;

    public BraceletHeartbeatBottomView(Context context, MainBandFragment fragment) {
        super(context);
        this.fragment = fragment;
        // The layout is attached to this view before bindViews runs, because the lookups there
        // search this view's children and would find nothing earlier.
        LayoutInflater.from(context).inflate(R.layout.view_bracelet_heartbeat_bottom, this, true);
        bindViews();
    }

    private void bindViews() {
        todayMinRate = (TextView) findViewById(R.id.today_min_rate);
        todayMaxRate = (TextView) findViewById(R.id.today_max_rate);
        // The gauge is found in two steps: first the reference container, then the inner view
        // inside it.
        heartbeatRefView = (HeartbeatRefView) findViewById(R.id.heartbeat_reference).findViewById(R.id.heartbeat_ref);

        View detailBtn=findViewById(R.id.heartbeat_detail);
        detailBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onHeartbeatDetail();
            }
        });
    }

    /**
     * Unlike updateIndex, this has no null check, so callers must pass a non-null reading;
     * updateMin has the same requirement.
     */
    public void updateMax(HeartRate max) {
        todayMaxRate.setText(String.valueOf(max.rate));

    }

    public void updateMin(HeartRate min) {
        todayMinRate.setText(String.valueOf(min.rate));
    }

    public void updateIndex(HeartRate todayLastHeartRate) {
        if (todayLastHeartRate != null) {
            heartbeatRefView.setValue(todayLastHeartRate.rate);
        }
    }
}
