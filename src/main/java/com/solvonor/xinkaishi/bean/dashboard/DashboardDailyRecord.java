/*
 * Records, for one day number, the ids of the prompts tied to that day. The nested PromptType enum
 * maps a prompt name to an icon and a label resource id.
 */
package com.solvonor.xinkaishi.bean.dashboard;

import com.solvonor.xinkaishi.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DashboardDailyRecord implements Serializable {
    private int day;
    /**
     * Starts empty; setPromptIds replaces the list reference rather than copying it.
     */
    private List<String> promptIds = new ArrayList<>();

    public DashboardDailyRecord(int day) {
        this.day = day;
    }

    public int getDay() {
        return day;
    }

    public DashboardDailyRecord setDay(int day) {
        this.day = day;
        return this;
    }

    public List<String> getPromptIds() {
        return promptIds;
    }

    public DashboardDailyRecord setPromptIds(List<String> promptTypes) {
        this.promptIds = promptTypes;
        return this;
    }

    public enum PromptType {

        BellyPicture(R.drawable.icon_picture, R.string.lbl_belly_photo_prompt_action),
        OtherNewJournal(R.drawable.icon_write, R.string.lbl_text_journal_prompt_action),
        TextJournal(R.drawable.icon_write, R.string.lbl_text_journal_prompt_action),
        PhotoJournal(R.drawable.icon_picture, R.string.lbl_text_journal_prompt_action),
        VideoJournal(R.drawable.icon_video, R.string.lbl_text_journal_prompt_action),
        AudioJournal(R.drawable.icon_audio, R.string.lbl_text_journal_prompt_action),
        KickTracker(R.drawable.icon_kicktracker, R.string.lbl_kicktracker_prompt_action),
        HeartBeat(R.drawable.icon_heartbeat, R.string.lbl_heartbeat_prompt_action),
        /**
         * Other has 0 for both ids, which is not a valid Android resource id, so callers need to
         * check for it before loading either resource.
         */
        Other(0, 0);

        private final int imageResId;
        private final int labelResId;

        PromptType(int imageResId, int labelResId) {
            this.imageResId = imageResId;
            this.labelResId = labelResId;
        }

        public int getImageResId() {
            return imageResId;
        }

        public int getLabelResId() {
            return labelResId;
        }

        /**
         * Looks up the constant with exactly this name, case-sensitive. valueOf throws for an
         * unknown name and for null, and the catch turns either case into Other after printing the
         * stack trace. So "KickTracker" gives KickTracker, but "kicktracker" gives Other.
         */
        public static PromptType getPrompt(String prompt) {
            PromptType promptType = Other;
            try {
                promptType = PromptType.valueOf(prompt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return promptType;
        }
    }
}
