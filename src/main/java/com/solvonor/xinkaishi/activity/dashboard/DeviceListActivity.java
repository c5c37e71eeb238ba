/*
 * Screen for picking a hardware device to bind. It logs an analytics view event on creation and
 * wires the title bar's left section to back navigation. It offers two handlers that each log a
 * "BindHardWare: View Item" event with a type code before opening the heartbeat or band screen.
 */
package com.solvonor.xinkaishi.activity.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.activity.heartbeat.HeartbeatActivity;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.smartband.activity.BandActivity;

import java.util.HashMap;

public class DeviceListActivity extends KaishiActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_list);

        KaishiApp.TrackerAllMixpanelEvent(
                "BindHardWare: View",
                "BindHardWare: View"
        );

        TitleBar header = (TitleBar) findViewById(R.id.layout_header);
        // The left section of the title bar acts as the back button.
        header.getLeftSection().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceListActivity.this.onBackPressed();
            }
        });
    }

    public void onChooseHeartDevice(View v) {
        // Type 101 tags the heart device choice in the event; onChooseBandDevice sends 102.
        HashMap map = MPHashMap.buildHashMap(
                new MPEntry<>("type", 101L));

        KaishiApp.TrackerAllMixpanelEvent(
                "BindHardWare: View Item",
                map,
                "BindHardWare: View Item",
                map
        );

        // The event is logged before the new screen starts.
        startActivity(new Intent(this, HeartbeatActivity.class));
    }

    public void onChooseBandDevice(View v) {
        // This is the same event as the heart choice, told apart only by type 102.
        HashMap map = MPHashMap.buildHashMap(
                new MPEntry<>("type", 102L));

        KaishiApp.TrackerAllMixpanelEvent(
                "BindHardWare: View Item",
                map,
                "BindHardWare: View Item",
                map
        );

        startActivity(new Intent(this, BandActivity.class));
    }
}
