/*
 * Records the prompt ids tied to one week number; getNextJournalPrompt skips any item whose id is
 * in this list.
 */
package com.solvonor.xinkaishi.bean.dashboard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DashboardWeeklyRecord implements Serializable {

    /**
     * Set only by the constructor and setWeek; this class never compares it, so it never clears
     * promptIds by itself.
     */
    private int week;
    private List<String> promptIds = new ArrayList<>();

    public DashboardWeeklyRecord(int week) {
        this.week = week;
    }

    public int getWeek() {
        return week;
    }

    public DashboardWeeklyRecord setWeek(int week) {
        this.week = week;
        return this;
    }

    public List<String> getPromptIds() {
        return promptIds;
    }

    public DashboardWeeklyRecord setPromptIds(List<String> promptIds) {
        this.promptIds = promptIds;
        return this;
    }

}
