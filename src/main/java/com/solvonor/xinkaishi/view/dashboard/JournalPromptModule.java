/*
 * A dashboard card that prompts for a journal action: it shows a title and prompt text, plus an
 * icon and label chosen from the item's action, and a tap starts the matching flow. A belly
 * picture goes through a camera permission check and a capture intent that is handed to the
 * listener. The kick tracker, heartbeat and journal screens are started with extra_journal_prompt
 * set, and for a result with code 107 when the host is MainActivity. init() also keeps the day,
 * week and permanent records, which logJournalId() later updates by the item's frequency and saves
 * through Global before telling the listener.
 */
package com.solvonor.xinkaishi.view.dashboard;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.ProvidedBy;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.JournalActivity;
import com.solvonor.xinkaishi.activity.KicktrackerActivity;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.heartbeat.HeartbeatActivity;
import com.solvonor.xinkaishi.bean.dashboard.DashboardDailyRecord;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.bean.dashboard.DashboardPermanentRecord;
import com.solvonor.xinkaishi.bean.dashboard.DashboardWeeklyRecord;
import com.solvonor.xinkaishi.fragment.DashboardFragment;
import com.solvonor.xinkaishi.util.Global;
import com.solvonor.xinkaishi.util.LayoutInflaterWithInjection;
import com.solvonor.xinkaishi.util.Util;
import com.solvonor.xinkaishi.view.ViewProvider;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;
import java.io.IOException;

@ProvidedBy(JournalPromptModule.Provider.class)
public class JournalPromptModule extends RelativeLayout {

    private TextView title;
    private TextView promptContent;
    private ImageView actionImage;
    private TextView actionText;
    private DashboardFragment.OnFragmentInteractionListener listener;
    /**
     * Kept from the constructor; the card starts activities and checks permissions with it, and
     * tests whether it is a MainActivity or an Activity.
     */
    private Context context;
    private DashboardItemV2 item;
    /**
     * Set by init(); logJournalId() leaves the records alone and does not notify the listener
     * while any of these or the item is null.
     */
    private DashboardDailyRecord dayRecord;
    private DashboardWeeklyRecord weekRecord;
    private DashboardPermanentRecord permRecord;

    /**
     * Frequency values, compared ignoring case in logJournalId(), that decide which records get
     * the prompt id.
     */
    public static final String PROMPT_ACTION_UNTIL_CLICKED = "UntilClicked";
    public static final String PROMPT_ACTION_WEEKLY = "Weekly";
    public static final String PROMPT_ACTION_DAILY = "Daily";

    public JournalPromptModule(Context context) {
        super(context);
        this.context = context;
    }

    public JournalPromptModule(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public JournalPromptModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.module_prompt_title);
        promptContent = (TextView) findViewById(R.id.module_prompt_content);
        actionImage = (ImageView) findViewById(R.id.img_action);
        actionText = (TextView) findViewById(R.id.txt_action);

        View separator = findViewById(R.id.separator);
        // measure(0, 0) measures with unspecified size specs, so the measured height is the card's
        // natural content height, and the separator is stretched to match it.
        measure(0, 0);
        ViewGroup.LayoutParams layoutParams = separator.getLayoutParams();
        layoutParams.height = getMeasuredHeight();
        separator.setLayoutParams(layoutParams);
    }

    /**
     * Stores the item, records and listener for logJournalId(), binds the texts and click action,
     * and returns this for chaining.
     */
    public JournalPromptModule init(final DashboardItemV2 item,
                                    final DashboardDailyRecord dayRecord,
                                    final DashboardWeeklyRecord weekRecord,
                                    final DashboardPermanentRecord permRecord,
                                    final DashboardFragment.OnFragmentInteractionListener listener) {
        this.item = item;
        this.dayRecord = dayRecord;
        this.weekRecord = weekRecord;
        this.permRecord = permRecord;
        this.listener = listener;

        title.setText(item.getTitle());
        promptContent.setText(item.getPrompt());

        // The item's action string picks the prompt type, which also supplies the icon and the
        // label.
        final DashboardDailyRecord.PromptType promptType = DashboardDailyRecord.PromptType.getPrompt(item.getAction());
        // The icon is decoded into a bitmap from its resource id and then set on the image view.
        actionImage.setImageBitmap(BitmapFactoryInstrumentation.decodeResource(getResources(), promptType.getImageResId()));
        actionText.setText(promptType.getLabelResId());

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (promptType) {
                    case BellyPicture:
                        // capturePhoto() may only ask for permission; the listener hears about the
                        // photo only once a file for it exists.
                        capturePhoto(listener);
                        break;
                    case KickTracker:
                        Intent kickTracker = new Intent(context, KicktrackerActivity.class);
                        kickTracker.putExtra("extra_journal_prompt", true);

                        // When the host is MainActivity the screen is started for result with code
                        // 107, so the result comes back there; any other context just starts it.
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).startActivityForResult(kickTracker, 107);
                        } else {
                            context.startActivity(kickTracker);
                        }
                        break;
                    case HeartBeat:
                        Intent heartBeatTracker = new Intent(context, HeartbeatActivity.class);
                        heartBeatTracker.putExtra("extra_journal_prompt", true);

                        if (context instanceof MainActivity) {
                            ((MainActivity) context).startActivityForResult(heartBeatTracker, 107);
                        } else {
                            context.startActivity(heartBeatTracker);
                        }
                        break;
                    case TextJournal:
                    case PhotoJournal:
                    case VideoJournal:
                    case AudioJournal:
                    // Every journal kind opens the same JournalActivity, and the kind is not put
                    // in the intent.
                    case OtherNewJournal:
                        Intent textJournal = new Intent(context, JournalActivity.class);
                        textJournal.putExtra("extra_journal_prompt", true);
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).startActivityForResult(textJournal, 107);
                        } else {
                            context.startActivity(textJournal);
                        }
                        break;
                    // Any other prompt type makes the tap do nothing.
                    default:
                        break;
                }
            }
        });

        return this;
    }

    /**
     * Asks for camera permission first when the host is an activity; other hosts cannot ask, so
     * the tap does nothing. Once permission is granted, a later tap is needed to continue.
     */
    private void capturePhoto(final DashboardFragment.OnFragmentInteractionListener listener) {
        // The permission result, with request code 202, is delivered to the activity and not to
        // this view.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions(((Activity) context), new String[]{Manifest.permission.CAMERA}, 202);
            }
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    // On IOException only the stack trace is printed, photoFile stays null, and
                    // the capture is skipped.
                    photoFile = Util.createImageFile(context);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The camera app is told to write to this file's URI. The intent is not
                    // started here; it goes to the listener along with the file path.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    if (listener != null) {
                        listener.onBellyPromptClicked(takePictureIntent, photoFile.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Records that this prompt was acted on. Example: frequency "weekly" adds the id to the week
     * and day records and saves both; a frequency that matches none of the three saves nothing,
     * but the listener is still told.
     */
    public void logJournalId() {
        if (item == null || permRecord == null || weekRecord == null || dayRecord == null) {
            return;
        } else {
            // Until-clicked prompts go into the permanent record as well as the day record.
            if (PROMPT_ACTION_UNTIL_CLICKED.equalsIgnoreCase(item.getFrequency())) {
                permRecord.getPromptIds().add(item.getId());
                dayRecord.getPromptIds().add(item.getId());
                Global.setDashboardPermanentRecord(permRecord);
                Global.setDashboardDailyRecord(dayRecord);
            } else if (PROMPT_ACTION_WEEKLY.equalsIgnoreCase(item.getFrequency())) {
                weekRecord.getPromptIds().add(item.getId());
                dayRecord.getPromptIds().add(item.getId());
                Global.setDashboardWeeklyRecord(weekRecord);
                Global.setDashboardDailyRecord(dayRecord);
            } else if (PROMPT_ACTION_DAILY.equalsIgnoreCase(item.getFrequency())) {
                dayRecord.getPromptIds().add(item.getId());
                Global.setDashboardDailyRecord(dayRecord);
            }
        }

        // The dashboard is refreshed before the click is reported, and only when every record was
        // present.
        if (listener != null) {
            listener.refreshDashboardView();
            listener.onJournalPromptClicked();
        }
    }

    public static class Provider extends ViewProvider<JournalPromptModule> {
        @Inject
        public Provider(LayoutInflaterWithInjection<JournalPromptModule> inflater){
            super(R.layout.module_journal_prompt, inflater);
        }
    }
}
