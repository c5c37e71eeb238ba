/*
 * Holds prompt ids and two maps from module id to an Integer, with no day or week key, and is
 * Serializable so it can be stored whole. DashboardResponseWrapperV2.getNextJournalPrompt skips
 * any journal item whose id is in promptIds.
 */
package com.solvonor.xinkaishi.bean.dashboard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DashboardPermanentRecord implements Serializable{

    /**
     * Matched with contains, so each lookup scans the list; nothing here stops the same id being
     * added twice.
     */
    private List<String> promptIds = new ArrayList<>();
    private Map<String, Integer> surveyModuleIds = new HashMap<>();
    private Map<String, Integer> questionnaireModuleIds = new HashMap<>();

    public List<String> getPromptIds() {
        return promptIds;
    }

    public DashboardPermanentRecord setPromptIds(List<String> promptIds) {
        this.promptIds = promptIds;
        return this;
    }

    public Map<String, Integer> getSurveyModuleIds() {
        return surveyModuleIds;
    }

    public DashboardPermanentRecord setSurveyModuleIds(Map<String, Integer> surveyModuleIds) {
        this.surveyModuleIds = surveyModuleIds;
        return this;
    }

    public Map<String, Integer> getQuestionnaireModuleIds() {
        return questionnaireModuleIds;
    }

    public DashboardPermanentRecord setQuestionnaireModuleIds(Map<String, Integer> questionnaireModuleIds) {
        this.questionnaireModuleIds = questionnaireModuleIds;
        return this;
    }
}
