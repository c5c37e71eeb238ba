/*
 * A dashboard card that shows a journal prompt's title and text and, when tapped, opens the screen
 * that matches the prompt's action. Provider inflates it, onFinishInflate looks up the child views
 * and sizes the separator, and init must run after that because it writes to those views. init
 * stores the item, the daily, weekly and permanent records and the listener, then sets the tap
 * target from the PromptType derived from the item's action. logJournalId is a separate step that
 * adds the item's id to the records picked by its frequency, saves them through Global and
 * notifies the listener.
 */
package com.solvonor.xinkaishi.activity.dashboard.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.MainActivity;
import com.solvonor.xinkaishi.activity.base.view.NomalViewProvider;
import com.solvonor.xinkaishi.activity.base.view.listener.OnFragmentInteractionListener;
import com.solvonor.xinkaishi.activity.heartbeat.HeartbeatActivity;
import com.solvonor.xinkaishi.activity.journal.JournalActivity;
import com.solvonor.xinkaishi.activity.kicktracker.KicktrackerActivity;
import com.solvonor.xinkaishi.activity.util.PhotoActivity;
import com.solvonor.xinkaishi.bean.dashboard.DashboardDailyRecord;
import com.solvonor.xinkaishi.bean.dashboard.DashboardItemV2;
import com.solvonor.xinkaishi.bean.dashboard.DashboardPermanentRecord;
import com.solvonor.xinkaishi.bean.dashboard.DashboardWeeklyRecord;
import com.solvonor.xinkaishi.util.Global;

/**
 * Each constructor only keeps the context, which the click handler later uses both to build
 * intents and to check whether the host is MainActivity.
 */
public class JournalPromptModule extends RelativeLayout {
    private Context context;
    /**
     * May be null; logJournalId checks it before calling back, so a module bound without a
     * listener still records ids.
     */
    private OnFragmentInteractionListener listener;

    public JournalPromptModule(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public JournalPromptModule(Context context) {
        super(context);
        this.context = context;
    }

    public JournalPromptModule(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * These three values are compared, ignoring case, with item.getFrequency() in logJournalId,
     * not with the item's action.
     */
    public static final String PROMPT_ACTION_UNTIL_CLICKED = "UntilClicked";
    public static final String PROMPT_ACTION_WEEKLY = "Weekly";
    public static final String PROMPT_ACTION_DAILY = "Daily";

    private TextView title;
    private TextView promptContent;
    private ImageView actionImage;
    private TextView actionText;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.module_prompt_title);
        promptContent = (TextView) findViewById(R.id.module_prompt_content);
        actionImage = (ImageView) findViewById(R.id.img_action);
        actionText  = (TextView) findViewById(R.id.txt_action);
        View sep = findViewById(R.id.separator);
        // With a 0 measure spec (UNSPECIFIED, size 0) the view measures to its natural content
        // height; before the first layout pass getMeasuredHeight would otherwise return 0 and the
        // separator would collapse.
        this.measure(0,0);//must call measure!
        ViewGroup.LayoutParams l = sep.getLayoutParams();
        // The separator's height is fixed once at inflation to the module's whole height, so text
        // set later in init does not resize it.
        l.height = this.getMeasuredHeight();
        sep.setLayoutParams(l);
    }

    private DashboardItemV2 item;
    private DashboardDailyRecord dayRecord;
    private DashboardWeeklyRecord weekRecord;
    private DashboardPermanentRecord permRecord;

    public JournalPromptModule init(final DashboardItemV2 item,
                                    DashboardDailyRecord dayRecord,
                                    DashboardWeeklyRecord weekRecord,
                                    DashboardPermanentRecord permRecord,
                                    OnFragmentInteractionListener listener) {
        this.item = item;
        this.dayRecord = dayRecord;
        this.weekRecord = weekRecord;
        this.permRecord = permRecord;
        this.listener = listener;
        title.setText(item.getTitle());
        promptContent.setText(item.getPrompt());

        // The same PromptType selects the icon, the label and, on tap, which activity to start.
        final DashboardDailyRecord.PromptType promptType = DashboardDailyRecord.PromptType.getPrompt(item.getAction());

        // Decodes the icon resource into a fresh bitmap each time init runs.
        actionImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), promptType.getImageResId()));
        actionText.setText(promptType.getLabelResId());
        // Replaces any earlier click listener, so calling init again rebinds the tap to the new
        // item's prompt type.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A PromptType with no case below leaves the tap with no effect.
                switch (promptType) {
                    case BellyPicture:
                        Intent bellyIntent = new Intent(context, PhotoActivity.class);
                        bellyIntent.putExtra("title_extra",context.getString(R.string.journal));
                        // Inside MainActivity the result comes back with request code 104 for the
                        // belly photo, while the journal, heartbeat and kick-tracker launches
                        // share 107. From any other context the activity is started without a
                        // result.
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).startActivityForResult(bellyIntent, 104);
                        } else {
                            context.startActivity(bellyIntent);
                        }
                        break;
                    case PhotoJournal:
                    case TextJournal:
                    case VideoJournal:
                    case AudioJournal:
                    case OtherNewJournal:
                        Intent journalIntent = new Intent(context, JournalActivity.class);
                        // The journal, heartbeat and kick-tracker launches all carry the boolean
                        // extra extra_journal_prompt=true; PhotoActivity gets only a title_extra
                        // string.
                        journalIntent.putExtra("extra_journal_prompt",true);
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).startActivityForResult(journalIntent, 107);
                        } else {
                            context.startActivity(journalIntent);
                        }
                        break;
                    case HeartBeat:
                        Intent heartRateIntent = new Intent(context, HeartbeatActivity.class);
                        heartRateIntent.putExtra("extra_journal_prompt",true);
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).startActivityForResult(heartRateIntent, 107);
                        } else {
                            context.startActivity(heartRateIntent);
                        }
                        break;
                    case KickTracker:
                        Intent kickIntent = new Intent(context, KicktrackerActivity.class);
                        kickIntent.putExtra("extra_journal_prompt",true);
                        if(context instanceof MainActivity){
                            ((MainActivity)context).startActivityForResult(kickIntent, 107);
                        }else{
                            context.startActivity(kickIntent);
                        }
                        break;
                }
            }
        });
        return this;
    }

    /**
     * Does nothing until init has supplied the item and all three records as non-null. Example: a
     * frequency of "weekly" matches PROMPT_ACTION_WEEKLY, so the id goes into the weekly and daily
     * lists and both records are saved.
     */
    public void logJournalId(){
        if(item != null && permRecord != null && weekRecord!= null && dayRecord!=null) {
            if (PROMPT_ACTION_UNTIL_CLICKED.equalsIgnoreCase(item.getFrequency())) {
                // add to permanent and daily records
                permRecord.getPromptIds().add(item.getId());
                // The daily record receives the id for every one of the three frequencies; the
                // permanent or weekly record is added only for its own frequency.
                dayRecord.getPromptIds().add(item.getId());
                // Each record is changed in memory first and then passed to Global, so the saved
                // copy includes the id just added.
                Global.setDashboardPermanentRecord(permRecord);
                Global.setDashboardDailyRecord(dayRecord);
            } else if (PROMPT_ACTION_WEEKLY.equalsIgnoreCase(item.getFrequency())) {
                // add to weekly and daily records
                weekRecord.getPromptIds().add(item.getId());
                dayRecord.getPromptIds().add(item.getId());
                Global.setDashboardWeeklyRecord(weekRecord);
                Global.setDashboardDailyRecord(dayRecord);
            } else if (PROMPT_ACTION_DAILY.equalsIgnoreCase(item.getFrequency())) {
                // add to daily records
                dayRecord.getPromptIds().add(item.getId());
                Global.setDashboardDailyRecord(dayRecord);
            }
            // Reached even when the frequency matches none of the three values and nothing was
            // recorded; the refresh is requested before onJournalPromptClicked.
            if(listener!=null){
                listener.refreshDashboardView();
                listener.onJournalPromptClicked();
            }
        }
    }

    /**
     * Passes this module's layout to NomalViewProvider, which builds the view that init is later
     * called on.
     */
    public static class Provider extends NomalViewProvider<JournalPromptModule>{
        public Provider() {
            super(R.layout.module_journal_prompt);
        }
    }
}
