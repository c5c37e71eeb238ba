/*
 * Debug screen that lets a tester pick a delay for each of four notification kinds (journal,
 * nutrition, heartbeat and community) and then fire a test notification with that delay. Each kind
 * has a label showing the current choice, a dialog that sets a millisecond delay and a position
 * index, and a test button that hands the delay to the matching Util scheduling call. The choices
 * live in plain fields of the fragment instance, so they last while the instance lives, and
 * onViewCreated re-applies the stored positions to the labels. findViews must run before any
 * listener is wired, since every wiring step dereferences the looked-up views.
 */
package com.solvonor.xinkaishi.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.util.Util;

public class DebugFragment extends Fragment {

    /**
     * Fixed ids passed with each test schedule call; the four kinds use the distinct values 109,
     * 119, 129 and 139.
     */
    public static final int TEST_JOURNAL_NOTIFICATION_ID = 109;
    public static final int TEST_NUTRITION_NOTIFICATION_ID = 119;
    public static final int TEST_HEARTBEAT_NOTIFICATION_ID = 129;
    public static final int TEST_COMMUNITY_NOTIFICATION_ID = 139;

    private TextView journalTime;
    /**
     * Delay in milliseconds handed to the journal scheduler; 0 means no delay and -1 marks the
     * Default choice, which the test button swaps for a fixed span.
     */
    private int journalDelay = 0;
    /**
     * Index into the times array for the current journal choice, 0 to 6; it picks the label text
     * and the row checked when the dialog opens.
     */
    private int journalDelayPosition = 0;
    private View journalTest;
    /**
     * The nutrition, heartbeat and community fields below follow the same pattern of label, delay,
     * position and test button as the journal ones.
     */
    private TextView nutritionTime;
    private int nutritionDelay = 0;
    private int nutritionDelayPosition = 0;
    private View nutritionTest;
    private TextView heartbeatTime;
    private int heartbeatDelay = 0;
    private int heartbeatDelayPosition = 0;
    private View heartbeatTest;
    private TextView communityTime;
    private int communityDelay = 0;
    private int communityDelayPosition = 0;
    private View communityTest;
    private TextView kicktrackerDuration;
    private ImageView headerBackButton;
    private TextView txtTitle;

    /**
     * Creates the fragment with no arguments, so every kind starts at position 0, No Delay.
     */
    public static DebugFragment newInstance() {
        return new DebugFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching (false) because the fragment framework adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.fragment_debug, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);

        // Labels for the seven choices; each dialog's switch maps row i to a delay, e.g. row 2
        // gives 60 * 1000 = 60000 ms and row 6 (Default) gives -1. The array order must stay in
        // step with every switch below.
        final String[] times = {"No Delay", "15 seconds", "1 minute", "5 minutes", "30 minutes", "1 hour", "Default"};
        // Shows the stored choice, so a rebuilt view on the same fragment instance keeps the label
        // a tester set earlier.
        journalTime.setText(times[journalDelayPosition]);
        journalTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh single-choice dialog on each click with the current position
                // checked; choosing a row commits at once and closes the dialog, with no confirm
                // button.
                new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(times, journalDelayPosition, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Converts the row index to milliseconds, e.g. row 3 is 60 * 5 *
                                // 1000 = 300000 ms and row 5 is 60 * 60 * 1000 = 3600000 ms.
                                switch (which) {
                                    case 0:
                                        journalDelay = 0;
                                        break;
                                    case 1:
                                        journalDelay = 15 * 1000;
                                        break;
                                    case 2:
                                        journalDelay = 60 * 1000;
                                        break;
                                    case 3:
                                        journalDelay = 60 * 5 * 1000;
                                        break;
                                    case 4:
                                        journalDelay = 60 * 30 * 1000;
                                        break;
                                    case 5:
                                        journalDelay = 60 * 60 * 1000;
                                        break;
                                    case 6:
                                        // Sentinel for Default; the test button replaces it with a
                                        // week-long span instead of passing -1 on.
                                        journalDelay = -1;
                                        break;
                                }
                                // Remembers the row so the next dialog opens with it checked and
                                // the label can be restored when the view is rebuilt.
                                journalDelayPosition = which;
                                journalTime.setText(times[which]);
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });
        journalTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default (-1) schedules 1000 * 60 * 60 * 24 * 7 = 604800000 ms, one week, which
                // fits in an int (max 2147483647); any other choice passes the stored delay
                // unchanged.
                if (journalDelay == -1) Util.scheduleJournalNotification(KaishiApp.context, 1000 * 60 * 60 * 24 * 7, TEST_JOURNAL_NOTIFICATION_ID);
                else Util.scheduleJournalNotification(KaishiApp.context, journalDelay, TEST_JOURNAL_NOTIFICATION_ID);
            }
        });

        // Nutrition repeats the journal wiring with its own fields and the same seven labels.
        nutritionTime.setText(times[nutritionDelayPosition]);
        nutritionTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(times, nutritionDelayPosition, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        nutritionDelay = 0;
                                        break;
                                    case 1:
                                        nutritionDelay = 15 * 1000;
                                        break;
                                    case 2:
                                        nutritionDelay = 60 * 1000;
                                        break;
                                    case 3:
                                        nutritionDelay = 60 * 5 * 1000;
                                        break;
                                    case 4:
                                        nutritionDelay = 60 * 30 * 1000;
                                        break;
                                    case 5:
                                        nutritionDelay = 60 * 60 * 1000;
                                        break;
                                    case 6:
                                        nutritionDelay = -1;
                                        break;
                                }
                                nutritionDelayPosition = which;
                                nutritionTime.setText(times[which]);
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });
        nutritionTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default here is five days: 1000 * 60 * 60 * 24 * 5 = 432000000 ms.
                if (nutritionDelay == -1) Util.scheduleNutritionNotification(KaishiApp.context, 1000 * 60 * 60 * 24 * 5, TEST_NUTRITION_NOTIFICATION_ID);
                else Util.scheduleNutritionNotification(KaishiApp.context, nutritionDelay, TEST_NUTRITION_NOTIFICATION_ID);
            }
        });

        // Heartbeat repeats the same wiring with its own fields.
        heartbeatTime.setText(times[heartbeatDelayPosition]);
        heartbeatTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(times, heartbeatDelayPosition, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        heartbeatDelay = 0;
                                        break;
                                    case 1:
                                        heartbeatDelay = 15 * 1000;
                                        break;
                                    case 2:
                                        heartbeatDelay = 60 * 1000;
                                        break;
                                    case 3:
                                        heartbeatDelay = 60 * 5 * 1000;
                                        break;
                                    case 4:
                                        heartbeatDelay = 60 * 30 * 1000;
                                        break;
                                    case 5:
                                        heartbeatDelay = 60 * 60 * 1000;
                                        break;
                                    case 6:
                                        heartbeatDelay = -1;
                                        break;
                                }
                                heartbeatDelayPosition = which;
                                heartbeatTime.setText(times[which]);
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });
        heartbeatTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default here is fourteen days: 1000 * 60 * 60 * 24 * 14 = 1209600000 ms. This is
                // still below the int limit of 2147483647, but a span of 25 days or more written
                // as an int product this way would overflow.
                if (heartbeatDelay == -1) Util.scheduleHeartbeatNotification(KaishiApp.context, 1000 * 60 * 60 * 24 * 14, TEST_HEARTBEAT_NOTIFICATION_ID);
                else Util.scheduleHeartbeatNotification(KaishiApp.context, heartbeatDelay, TEST_HEARTBEAT_NOTIFICATION_ID);
            }
        });

        // Community repeats the same wiring; case 6 is the last case, so control leaves the switch
        // there anyway.
        communityTime.setText(times[communityDelayPosition]);
        communityTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(times, communityDelayPosition, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        communityDelay = 0;
                                        break;
                                    case 1:
                                        communityDelay = 15 * 1000;
                                        break;
                                    case 2:
                                        communityDelay = 60 * 1000;
                                        break;
                                    case 3:
                                        communityDelay = 60 * 5 * 1000;
                                        break;
                                    case 4:
                                        communityDelay = 60 * 30 * 1000;
                                        break;
                                    case 5:
                                        communityDelay = 60 * 60 * 1000;
                                        break;
                                    case 6:
                                        communityDelay = -1;
                                }
                                communityDelayPosition = which;
                                communityTime.setText(times[which]);
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });
        communityTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other kinds, Default here takes its delay from
                // Util.calculateTimeDifference(3) rather than from a fixed product.
                if (communityDelay == -1) Util.scheduleCommunityNotification(KaishiApp.context, Util.calculateTimeDifference(3), TEST_COMMUNITY_NOTIFICATION_ID);
                else Util.scheduleCommunityNotification(KaishiApp.context, communityDelay, TEST_COMMUNITY_NOTIFICATION_ID);
            }
        });
        // Shows the shared header's back arrow and routes it to the host activity's back handling.
        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        txtTitle.setText("Debug");
    }

    /**
     * Looks up every view in the inflated layout; an id missing from fragment_debug would leave a
     * field null, and the wiring in onViewCreated would then throw.
     */
    private void findViews(View view) {
        journalTime = (TextView) view.findViewById(R.id.debug_journal_notification_time);
        journalTest = view.findViewById(R.id.debug_journal_notification_test);
        nutritionTime = (TextView) view.findViewById(R.id.debug_nutrition_notification_time);
        nutritionTest = view.findViewById(R.id.debug_nutrition_notification_test);
        heartbeatTime = (TextView) view.findViewById(R.id.debug_heartbeat_notification_time);
        heartbeatTest = view.findViewById(R.id.debug_heartbeat_notification_test);
        communityTime = (TextView) view.findViewById(R.id.debug_community_notification_time);
        communityTest = view.findViewById(R.id.debug_community_notification_test);
        kicktrackerDuration = (TextView) view.findViewById(R.id.debug_kicktracker_duration);
        headerBackButton = (ImageView) view.findViewById(R.id.header_left_image);
        txtTitle = (TextView) view.findViewById(R.id.main_title);
    }
}
